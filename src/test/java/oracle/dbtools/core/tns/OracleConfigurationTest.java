/*
 * Tests OracleConfiguration on tnsnames-style text. read streams the raw entries, of builds a tree
 * with one node per alias, and toString writes each alias on its own line with whitespace and
 * comments removed. The tests also cover where a syntax error is reported and how the builder
 * nests pairs.
 */
package oracle.dbtools.core.tns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class OracleConfigurationTest {
    /**
     * Two aliases share one descriptor, comments appear both on their own line and at a line's
     * end, one value is quoted and contains a space, and one entry is a plain value.
     */
    private static final String FILE = """
            # aliases share one descriptor
            ORCL, PROD =
              (DESCRIPTION = # the listener
                (ADDRESS = (PROTOCOL = TCP)(HOST = db)(PORT = 1521))
                (CONNECT_DATA = (SERVICE_NAME = "orcl svc")))

            # a plain value
            NAMES.DEFAULT_DOMAIN = example.com
            """;

    @Test
    void readsEntriesAndWritesThemBack() {
        List<OracleConfiguration.Entry> entries = OracleConfiguration.read(new StringReader(FILE)).collect(Collectors.toList());
        assertEquals(2, entries.size());
        // read keeps ORCL, PROD as a single entry with two names, which is why there are two
        // entries in all.
        assertEquals(Set.of("ORCL", "PROD"), entries.get(0).names());
        assertEquals("example.com", entries.get(1).valueAsString());

        OracleConfiguration configuration = OracleConfiguration.of(FILE);
        // of gives each alias its own node: ORCL at 0, PROD at 1, and NAMES.DEFAULT_DOMAIN at 2.
        OracleConfiguration prod = configuration.get(1);
        assertEquals(OracleConfiguration.Name.of("prod"), prod.name());
        // The path is DESCRIPTION, then its first child ADDRESS, then the third pair after
        // PROTOCOL and HOST, which is PORT.
        assertEquals("1521", prod.get(0).get(0).get(2).value());
        String written = """
                ORCL=(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME="orcl svc")))
                PROD=(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME="orcl svc")))
                NAMES.DEFAULT_DOMAIN=example.com
                """;
        assertEquals(written, configuration.toString());
        // Parsing the written form and writing it again gives the same text.
        assertEquals(written, OracleConfiguration.of(written).toString());
    }

    @Test
    void ofStopsAtFirstBadEntry() {
        OracleConfiguration.SyntaxException error = assertThrows(OracleConfiguration.SyntaxException.class,
                () -> OracleConfiguration.of("A = (B = 1)\nC = (D = 2))\n"));
        assertEquals(OracleConfiguration.Position.of(1, 11), error.error().position());
    }

    @Test
    void builderBuildsNestedPairs() {
        OracleConfiguration.Builder root = OracleConfiguration.builder();
        // Each beginPair opens a nested pair that endPair closes, so the two endPair calls return
        // to the root.
        root.beginPair().name("DESCRIPTION").beginPair().name("HOST").value("db").endPair().endPair();
        root.atom("PORT", "1521");
        // Nested pairs are written in parentheses, and each top-level entry ends with a newline.
        assertEquals("DESCRIPTION=(HOST=db)\nPORT=1521\n", root.toString());
        // With every pair already closed, another endPair is refused.
        assertThrows(IllegalStateException.class, root::endPair);
    }
}
