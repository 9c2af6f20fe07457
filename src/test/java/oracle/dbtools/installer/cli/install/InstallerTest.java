/*
 * Runs the Installer main class in a child JVM that uses the test's own Java and classpath, with
 * oracle.thin.h2.dir pointing at a temporary folder. Answers are written to its standard input,
 * and the test checks the prompts, the summary of settings and the exit code. The H2 database and
 * the tnsnames.ora it reads are created in that folder before the child starts.
 */
package oracle.dbtools.installer.cli.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.installer.cli.Installer;

class InstallerTest {

    /**
     * Standard error is merged into standard output, so the captured text holds every prompt and
     * message.
     */
    private static Process start(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Doracle.thin.h2.dir=" + dir, Installer.class.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    @Test
    void optionsGiveThePromptsDefaultsAndAskThePublicUsersPassword(@TempDir Path dir) throws Exception {
        // Creates the administrator scott/tiger in an H2 database named demo, in Oracle mode,
        // inside the folder the child will use.
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:" + dir.resolve("demo") + ";MODE=Oracle", "admin", "secret")) {
            h2.createStatement().execute("CREATE USER scott PASSWORD 'tiger' ADMIN");
        }
        InteractiveTnsConnTest.tnsnames(dir, "Demo=SERVICE_NAME=demo");
        Process installer = start(dir, "--db-tns-dir", dir.toString(), "--admin-user", "scott", "--prompt-password");
        // Answers are consumed one line per prompt. An empty answer takes the default shown in
        // brackets, such as the folder from --db-tns-dir or the user from --admin-user.
        installer.getOutputStream().write(String.join("\n", "", "1", "", "tiger", "dbu", "dbpw", "S", "gwu", "gwpw", "G", "pubpw", "")
                .getBytes(StandardCharsets.UTF_8));
        // Closing standard input gives the child end of input, so a prompt left unanswered cannot
        // wait forever.
        installer.getOutputStream().close();
        // Output is read to its end before waitFor, so the child never blocks on a full pipe.
        String shown = new String(installer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(installer.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, installer.exitValue(), shown);
        assertTrue(shown.contains("Enter the folder that holds tnsnames.ora [" + dir + "]: ")
                && shown.contains("Enter the administrator user name [scott]: ")
                && shown.contains("Enter the database password for ORDS_PUBLIC_USER: "), shown);
        // The summary lists three settings and masks the public user's password as *****.
        assertTrue(shown.contains("the public user\nTotal Map size: 3\ndb.username = ORDS_PUBLIC_USER\n"
                + "user.name.public = ORDS_PUBLIC_USER\nuser.public.password = *****"), shown);

        // An unexpected extra argument ends the installer with exit code 2. Its output is not read
        // here.
        Process wrong = start(dir, "--admin-user", "scott", "extra");
        assertTrue(wrong.waitFor(30, TimeUnit.SECONDS));
        assertEquals(2, wrong.exitValue());
    }
}
