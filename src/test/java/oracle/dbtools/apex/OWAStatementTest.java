/*
 * Checks the INIT_OUT and INIT_OUT_DEBUG statements against their own text. INIT_OUT's text must
 * open with a DECLARE block that binds :HEADER_NAMES and end with one comment line for each
 * parameter. In both statements, the bind names found in the text must be exactly the names of the
 * declared parameters.
 */
package oracle.dbtools.apex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import org.junit.jupiter.api.Test;

class OWAStatementTest {

    @Test
    void initOutTextEndsWithItsParametersInDeclarationOrder() {
        String text = OWAStatement.INIT_OUT.text();
        assertTrue(text.startsWith("DECLARE\n    NM         OWA.VC_ARR := :HEADER_NAMES;\n"), text);
        // The trailer lists each parameter as name, IN or OUT, and Java type, in the order they
        // are declared. So the fifth entry, version OUT String, matches parameters().get(4)
        // checked below.
        assertTrue(text.endsWith("    :VERSION :=L_VERSION; \nEND;"
                + "\n-- num_headers IN Integer"
                + "\n-- header_names IN String[]"
                + "\n-- header_values IN String[]"
                + "\n-- patch OUT String"
                + "\n-- version OUT String"), text);
        assertEquals(new Statement.Parameter("version", String.class, ParameterAccess.OUT),
                OWAStatement.INIT_OUT.stmt().parameters().get(4));
    }

    @Test
    void initOutStatementsDeclareEveryBindTheyUse() {
        // No colon appears in their literals or comments, so each :NAME is a bind.
        Pattern bind = Pattern.compile(":([A-Za-z_]+)");
        // The same check is applied to both statements, so a bind added to either text without a
        // matching parameter fails here.
        for (OWAStatement statement : List.of(OWAStatement.INIT_OUT, OWAStatement.INIT_OUT_DEBUG)) {
            Set<String> binds = new TreeSet<>();
            Matcher m = bind.matcher(statement.text());
            while (m.find()) {
                // Binds appear upper case in the SQL (:VERSION) while parameter names are lower
                // case (version), so they are lowered before comparing. The '=' of ':=' is outside
                // the character class, so ":VERSION :=L_VERSION" yields only VERSION.
                binds.add(m.group(1).toLowerCase());
            }
            Set<String> declared = new TreeSet<>();
            for (Statement.Parameter parameter : statement.stmt().parameters()) {
                declared.add(parameter.name());
            }
            // Comparing sets means a bind used twice counts once and order does not matter, while
            // a parameter never used as a bind still fails. The statement's name is the failure
            // message.
            assertEquals(binds, declared, statement.name());
        }
    }
}
