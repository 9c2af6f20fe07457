package oracle.dbtools.installer.cli;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.installer.cli.install.InteractiveTnsConn;
import oracle.dbtools.installer.cli.install.InteractiveUserDetails;
import oracle.dbtools.installer.migrate.SecretsMigrate;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The installer's start. Without arguments it asks on the console for the TNS connection, the
 * administrator user (checked by logging in), the database user, the PL/SQL gateway and runtime
 * passwords, decides whether the public user's password must be asked, and prints the settings
 * collected, passwords masked. With {@code migrate-secrets <config folder> <pool>} it moves the
 * passwords of the pool's pool.xml into the pool's wallet. The log goes to standard output.
 * Options {@code --NAME VALUE} or a bare {@code --NAME} are handed to the prompts: db-tns-dir,
 * db-tns-alias, admin-user, db-user and gateway-user give defaults, prompt-password asks the
 * public user's password.
 */
public final class Installer {

    private Installer() {
    }

    public static void main(String[] args) throws Exception {
        Logger logger = Logger.getLogger(FallbackLog.class.getName());
        logger.setUseParentHandlers(false);
        StreamHandler handler = new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord record) {
                return record.getMessage() + System.lineSeparator();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
        Log log = FallbackLog.log();
        Map<String, String> options = options(args);
        if (args.length == 3 && "migrate-secrets".equals(args[0])) {
            SecretsMigrate.getInstance().migrateSecrets(log, Paths.get(args[1]).toAbsolutePath().toString(), args[2]);
        } else if (options != null) {
            CommandConsole console = CommandConsole.system();
            Map<String, String> connection = InteractiveTnsConn.builder(console, log).cmdOptions(options).build().promptTnsConn();
            InteractiveUserDetails users = InteractiveUserDetails.builder(console, log).cmdOptions(options).build();
            Map<String, String> admin = users.promptAdminUser(connection, true);
            Map<String, String> databaseUser = users.promptDatabaseUser(connection);
            Map<String, String> gateway = users.promptGatewayPassword(connection);
            Map<String, String> runtime = users.promptRuntimePassword(admin);
            Map<String, String> publicUser = users.publicUserSecretNotUsingConfig(admin);
            logger.setLevel(Level.FINE);
            InstallUtils.lookValues(log, connection, "the connection");
            InstallUtils.lookValues(log, admin, "the administrator user");
            InstallUtils.lookValues(log, databaseUser, "the database user");
            InstallUtils.lookValues(log, gateway, "the PL/SQL gateway password");
            InstallUtils.lookValues(log, runtime, "the runtime password");
            InstallUtils.lookValues(log, publicUser, "the public user");
        } else {
            System.err.println("Usage: Installer [migrate-secrets CONFIG_FOLDER POOL]");
            System.err.println("   or: Installer [--db-tns-dir DIR] [--db-tns-alias ALIAS] [--admin-user USER]"
                    + " [--db-user USER] [--gateway-user USER] [--prompt-password]");
            System.exit(2);
        }
    }

    /** The {@code --NAME VALUE} and bare {@code --NAME} arguments as a map, or null for another form. */
    private static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--")) {
                return null;
            }
            boolean bare = i + 1 == args.length || args[i + 1].startsWith("--");
            options.put(args[i].substring(2), bare ? "" : args[++i]);
        }
        return options;
    }
}
