/*
 * Tests the interactive prompts that collect the administrator, runtime, gateway and database user
 * credentials. Each case feeds scripted answers through the console helper of
 * InteractiveTnsConnTest and compares the map that the prompt returns. Passwords come back stored
 * as "@" followed by an encoded form, so assertions go through plain to compare clear text. The
 * administrator case logs in to a file-backed H2 database reached through a tnsnames alias, and it
 * sets one system property for that run and restores it afterwards.
 */
package oracle.dbtools.installer.cli.install;

import static oracle.dbtools.installer.cli.install.InteractiveTnsConnTest.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.installer.conn.VerifyConnection;

class InteractiveUserDetailsTest {

    /**
     * Builds the prompt object on a console that replays the answers in order and writes every
     * prompt into out; cmdOptions holds command-line options and is null in several cases.
     */
    private static InteractiveUserDetails users(ByteArrayOutputStream out, Map<String, String> cmdOptions, String... answers) throws Exception {
        return InteractiveUserDetails.builder(console(out, answers), FallbackLog.log()).cmdOptions(cmdOptions).build();
    }

    /**
     * Stored passwords carry a one-character prefix ("@" in the expected maps below); this drops
     * it and decodes the rest with Passwords.comingIn.
     */
    private static String plain(String stored) {
        return Passwords.comingIn(stored.substring(1));
    }

    @Test
    void adminLoginIsCheckedOnTheDatabaseUntilThePasswordIsRight(@TempDir Path dir) throws Exception {
        // Creates user scott with password tiger before any prompt runs; try-with-resources closes
        // this setup connection first.
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:" + dir.resolve("demo") + ";MODE=Oracle", "admin", "secret")) {
            h2.createStatement().execute("CREATE USER scott PASSWORD 'tiger' ADMIN");
        }
        InteractiveTnsConnTest.tnsnames(dir, "Demo=SERVICE_NAME=demo");
        Map<String, String> conn = InteractiveTnsConn.tnsDetails("demo", dir.toString(), true);
        // setProperty returns the earlier value, which is kept so the finally block can put the
        // JVM back as it was.
        String h2Dir = System.setProperty("oracle.thin.h2.dir", dir.toString());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Answers are consumed in order: "" accepts scott, offered as the default from the
            // admin-user option; "wrong" fails the login so the password is asked again; "tiger"
            // succeeds.
            Map<String, String> admin = users(out, Map.of("admin-user", "scott"), "", "wrong", "tiger").promptAdminUser(conn, true);
            assertEquals("scott", admin.get("sys.user"));
            assertEquals("tiger", plain(admin.get("sys.password")));
            // The release year comes from the connected database, and this is the value the H2
            // database gives.
            assertEquals("2", admin.get("db.release.year"));
            String shown = out.toString();
            assertTrue(shown.contains("Enter the administrator user name [scott]: ")
                    && shown.contains("Connecting to the database as scott at jdbc:oracle:thin:@demo?TNS_ADMIN=" + dir)
                    && shown.contains("Wrong user name or password"), shown);

            // VerifyConnection is built directly to check its failures: a wrong password with real
            // settings raises SQLException, and settings without a URL raise InstallerException
            // before any connection is tried.
            VerifyConnection.Builder check = VerifyConnection.builder(console(out), FallbackLog.log()).username("scott")
                    .encryptedPassword("wrong").userType("sys.user").passwordKey("sys.password").passwordType(Prompt.Type.TRANSIENT_PASSWORD);
            assertThrows(SQLException.class, () -> check.connectionParameters(conn).build().verifyUser());
            InstallerException noUrl = assertThrows(InstallerException.class, () -> check.connectionParameters(Map.of()).build().verifyUser());
            assertEquals("The connection settings give no database URL.", noUrl.getMessage());
        } finally {
            // Restores or clears the property so later tests don't see the H2 folder of this one.
            if (h2Dir == null)
                System.clearProperty("oracle.thin.h2.dir");
            else
                System.setProperty("oracle.thin.h2.dir", h2Dir);
        }
    }

    @Test
    void runtimePasswordIsGeneratedSpecifiedOrLeft() throws Exception {
        // An empty answer takes the default choice, which generates a 20-character password and
        // sets generate.password.
        Map<String, String> generated = users(new ByteArrayOutputStream(), null, "").promptRuntimePassword(Map.of());
        assertEquals("true", generated.get("generate.password"));
        assertEquals(20, plain(generated.get("user.public.password")).length());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String tooLong = "p".repeat(31);
        // "s" chooses to specify a password; the 31-character answer is refused with a message and
        // asked again, and "short" is accepted. The whole-map comparison shows that
        // db.release.year from the input is not copied into the result.
        Map<String, String> specified = users(out, null, "s", tooLong, "short").promptRuntimePassword(Map.of("db.release.year", "19"));
        assertEquals(Map.of("db.username", "ORDS_PUBLIC_USER", "user.name.public", "ORDS_PUBLIC_USER", "specify.password", "true",
                "user.public.password", "@" + Passwords.goingOut("short")), specified);
        assertTrue(out.toString().contains("The password is longer than 30 characters."), out.toString());
        // "c" leaves the configuration as it is, so the prompt returns an empty map.
        assertEquals(Map.of(), users(out, null, "c").promptRuntimePassword(Map.of()));
    }

    @Test
    void gatewayAndPublicUserChoices() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gateway-user option offers gw; the two empty answers take the offered defaults
        // before pw is given as the password.
        assertEquals(Map.of("gateway.user", "gw", "gateway.password", "@" + Passwords.goingOut("pw"), "specify.gateway.password", "true"),
                users(out, Map.of("gateway-user", "gw"), "", "", "pw").promptGatewayPassword(Map.of()));
        // An upper-case C also leaves the gateway settings unchanged.
        assertEquals(Map.of(), users(out, null, "C").promptGatewayPassword(Map.of()));
        // The spaces around the typed user name are trimmed to app.
        assertEquals(Map.of("db.username", "app", "db.password", "@" + Passwords.goingOut("apppw")),
                users(out, null, "  app ", "apppw").promptDatabaseUser(Map.of()));

        Map<String, String> namesOnly = Map.of("db.username", "ORDS_PUBLIC_USER", "user.name.public", "ORDS_PUBLIC_USER");
        // For upgrades only the user names are returned; no answers are scripted, so a password
        // prompt here would have no input.
        assertEquals(namesOnly, users(out, null).publicUserSecretNotUsingConfig(Map.of("installer", "upgrade")));
        assertEquals(namesOnly, users(out, null).publicUserSecretNotUsingConfig(Map.of("installer", "cdb.upgrade", "containers.info", "upgrade")));
        // A plain install, or a container list that includes an install, asks for the password.
        for (Map<String, String> params : new Map[] {Map.of("installer", "install"), Map.of("installer", "cdb.upgrade", "containers.info", "pdb1 install")}) {
            assertEquals("pw", plain(users(out, null, "pw").publicUserSecretNotUsingConfig(params).get("user.public.password")));
        }
        // The prompt-password option forces the prompt even when the parameters name no installer.
        assertEquals("pw", plain(users(out, Map.of("prompt-password", ""), "pw").publicUserSecretNotUsingConfig(Map.of()).get("user.public.password")));
    }
}
