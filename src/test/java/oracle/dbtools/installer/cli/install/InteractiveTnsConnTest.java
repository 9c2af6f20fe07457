/*
 * Tests InteractiveTnsConn's prompts for choosing a TNS alias: asking again for a bad folder,
 * listing at most nine aliases or all of them, taking a typed alias, giving up after too many
 * wrong answers, and listing ADB services first. console() scripts the answers and captures what
 * is shown, and tnsnames() writes the tnsnames.ora that the prompts read. InstallerTest reuses
 * both helpers.
 */
package oracle.dbtools.installer.cli.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.installer.api.InstallType;

class InteractiveTnsConnTest {

    /**
     * A console that answers with the lines and keeps what is shown in the output.
     */
    static CommandConsole console(ByteArrayOutputStream out, String... answers) {
        // The trailing newline makes the last answer a complete line, and PrintStream autoflush
        // makes the output appear in out as it is written.
        return new CommandConsole(new BufferedReader(new StringReader(String.join("\n", answers) + "\n")), new PrintStream(out, true));
    }

    /**
     * Writes tnsnames.ora into the folder, one alias a line: {@code alias=SERVICE_NAME or SID=name}.
     */
    static Path tnsnames(Path folder, String... aliases) throws IOException {
        // Each spec is split on '=', so "hr=SID=hrdb" becomes alias hr with (SID = hrdb). A spec
        // with fewer than three parts throws ArrayIndexOutOfBoundsException.
        StringBuilder text = new StringBuilder();
        for (String alias : aliases) {
            String[] parts = alias.split("=");
            text.append(parts[0]).append(" = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = db)(PORT = 1521))\n")
                    .append("  (CONNECT_DATA = (").append(parts[1]).append(" = ").append(parts[2]).append(")))\n");
        }
        // Each call overwrites tnsnames.ora in the folder.
        return Files.writeString(folder.resolve("tnsnames.ora"), text);
    }

    /**
     * Builds specs a01 to aNN with services svc1 to svcNN. For example, i = 10 gives
     * "a11=SERVICE_NAME=svc11".
     */
    private static String[] many(int count) {
        String[] aliases = new String[count];
        for (int i = 0; i < count; i++) {
            aliases[i] = String.format("a%02d=SERVICE_NAME=svc%d", i + 1, i + 1);
        }
        return aliases;
    }

    private static InteractiveTnsConn tnsConn(CommandConsole console) throws IOException {
        return InteractiveTnsConn.builder(console, FallbackLog.log()).build();
    }

    @Test
    void asksForTheFolderAgainThenListsTheAliasesToChooseFrom(@TempDir Path dir) throws Exception {
        tnsnames(dir, "Sales=SERVICE_NAME=sales.example", "hr=SID=hrdb", "NOSERVICE=SERVER=DEDICATED");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Answers: a folder that does not exist, then the real folder, then choice 2.
        Map<String, String> conn = tnsConn(console(out, dir.resolve("missing").toString(), dir.toString(), "2")).promptTnsConn();

        // The alias comes back upper case, and a SID entry yields tns.sid rather than
        // tns.servicename.
        assertEquals(Map.of("db.connectionType", "tns", "db.tnsAliasName", "HR", "db.tnsDirectory", dir.toString(),
                "tns.host", "db", "tns.port", "1521", "tns.sid", "hrdb"), conn);
        String shown = out.toString();
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // prompt's occurrences, here two.
        assertEquals(2, shown.split("Enter the folder that holds tnsnames.ora", -1).length - 1);
        // Aliases are padded to a fixed width and followed by their SERVICE_NAME or SID. NOSERVICE
        // has neither, so it is left out of the list.
        assertTrue(shown.contains("[1] SALES        SERVICE_NAME=sales.example"), shown);
        assertTrue(shown.contains("[2] HR           SID=hrdb"), shown);
        assertTrue(!shown.contains("NOSERVICE") && !shown.contains("[3]"), shown);
    }

    @Test
    void withMoreThanNineAliasesListsNineAndTakesATypedOne(@TempDir Path dir) throws Exception {
        tnsnames(dir, many(12));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Answers: the folder, "s" to type an alias, an alias that does not exist, then a11.
        Map<String, String> conn = tnsConn(console(out, dir.toString(), "s", "nope", "a11")).promptTnsConn();

        assertEquals("A11", conn.get("db.tnsAliasName"));
        assertEquals("svc11", conn.get("tns.servicename"));
        String shown = out.toString();
        // With twelve aliases only [1] to [9] are listed, along with the [S] option to type one.
        assertTrue(shown.contains("has 12 TNS network aliases, more than 9") && shown.contains("[9] A09")
                && !shown.contains("[10]") && shown.contains("[S] Type a TNS network alias"), shown);
        assertTrue(shown.contains("The TNS network alias nope is not in the list."), shown);
    }

    @Test
    void folderAndAliasErrors(@TempDir Path dir) throws Exception {
        // Ten bad folders alternate between an empty folder and a missing one. The exception names
        // the tenth and last answer.
        Path empty = Files.createDirectory(dir.resolve("empty"));
        String[] bad = new String[10];
        for (int i = 0; i < 10; i++) {
            bad[i] = i % 2 == 0 ? empty.toString() : dir.resolve("missing" + i).toString();
        }
        InstallerException tooMany = assertThrows(InstallerException.class, () -> tnsConn(console(new ByteArrayOutputStream(), bad)).promptTnsConn());
        assertEquals("The TNS location " + bad[9] + " is not valid.", tooMany.getMessage());

        // No usable entry: the alias is asked for and looked up in any case, once.
        Files.writeString(dir.resolve("tnsnames.ora"), "Plain = (DESCRIPTION = (ADDRESS = (HOST = db)(PORT = 1)))\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The only entry has no CONNECT_DATA, so no list is shown. The typed "plain" matches
        // Plain, and its port 1 is returned.
        assertEquals("1", tnsConn(console(out, dir.toString(), "plain")).promptTnsConn().get("tns.port"));
        assertTrue(out.toString().contains("Enter the TNS network alias: "), out.toString());
        // A typed alias that is not in the file fails after that single answer.
        IOException missing = assertThrows(IOException.class, () -> tnsConn(console(new ByteArrayOutputStream(), dir.toString(), "other")).promptTnsConn());
        assertEquals("The TNS network alias is not in " + dir + ".", missing.getMessage());

        // A location that doesn't exist fails as the javadoc says, not with a NullPointerException.
        IOException noLocation = assertThrows(IOException.class, () -> InteractiveTnsConn.tnsDetails("plain", dir.resolve("missing").toString(), true));
        assertEquals("The TNS location " + dir.resolve("missing") + " is not valid.", noLocation.getMessage());

        // The twelve-alias file replaces the previous one.
        tnsnames(dir, many(12));
        // Answers: the folder, S, then eleven wrong aliases, which is more than the prompt
        // accepts.
        String[] wrong = new String[13];
        java.util.Arrays.fill(wrong, "nope");
        wrong[0] = dir.toString();
        wrong[1] = "S";
        IOException maxTries = assertThrows(IOException.class, () -> tnsConn(console(new ByteArrayOutputStream(), wrong)).promptTnsConn());
        assertEquals("Too many tries at typing a TNS network alias.", maxTries.getMessage());
    }

    @Test
    void listsEveryAliasWhenAskedToAndSOrdersAdbServicesFirst(@TempDir Path dir) throws Exception {
        Path file = tnsnames(dir, many(12));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With the second argument true, all twelve aliases are listed with no [S] option, and
        // "11" picks A11.
        assertEquals("A11", tnsConn(console(out, "11")).tnsEntriesPromptValue(file, true, false).get("db.tnsAliasName"));
        assertTrue(out.toString().contains("[12] A12") && !out.toString().contains("[S]"), out.toString());
        // With the arguments false and true, the answer "s" returns null.
        assertNull(tnsConn(console(new ByteArrayOutputStream(), "s")).tnsEntriesPromptValue(file, false, true));

        // The same tnsnames.ora is overwritten, so file now points at these three aliases.
        tnsnames(dir, "x=SID=x", "demo_high=SERVICE_NAME=h", "demo_low=SERVICE_NAME=l");
        out.reset();
        InteractiveTnsConn adb = InteractiveTnsConn.builder(console(out, ""), FallbackLog.log()).installType(InstallType.INSTALL_ADB).build();
        // For INSTALL_ADB, an empty answer gives DEMO_LOW.
        assertEquals("DEMO_LOW", adb.tnsEntriesPromptValue(file, false, false).get("db.tnsAliasName"));
        String shown = out.toString();
        // DEMO_LOW is listed before DEMO_HIGH, and both come before X, which moves to [3] even
        // though it is first in the file.
        assertTrue(shown.indexOf("DEMO_LOW") < shown.indexOf("DEMO_HIGH") && shown.indexOf("DEMO_HIGH") < shown.indexOf("[3] X"), shown);
    }
}
