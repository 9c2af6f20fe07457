package oracle.dbtools.installer.conn;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Checks that a user can log in to the database of the connection settings.
 */
public class VerifyConnection extends UserConnectBase {

    private final Builder settings;

    private VerifyConnection(Builder settings) {
        this.settings = settings;
    }

    /**
     * @param log not used: why a login failed is shown on the console
     */
    public static Builder builder(CommandConsole console, Log log) {
        return new Builder(console);
    }

    /**
     * Logs in; when the login is refused and the check is interactive, shows why and asks for the
     * password again.
     *
     * @return the user and the password that logged in, under the user type and password key, and
     *         with includeDbRelease the database's major version as db.release.year
     */
    public Map<String, String> verifyUser() throws Exception {
        String password = settings.encryptedPassword;
        while (true) {
            try (Connection connection = getDbConnection(settings.console, null, settings.connectionParameters,
                    settings.username, password, settings.interactive)) {
                ImmutableMap.Builder<String, String> user = Immutables.maps().builder();
                user.add(settings.userType, settings.username).add(settings.passwordKey, password);
                if (settings.includeDbRelease) {
                    user.add("db.release.year", String.valueOf(connection.getMetaData().getDatabaseMajorVersion()));
                }
                return user.build();
            } catch (SQLException e) {
                if (!settings.interactive || !String.valueOf(e.getSQLState()).startsWith("28")) {
                    throw e;
                }
                settings.console.println(e.getLocalizedMessage());
                password = Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", settings.username),
                        settings.passwordType).build().prompt(settings.console);
            }
        }
    }

    /**
     * Builds a {@link VerifyConnection}.
     */
    public static final class Builder {

        private final CommandConsole console;
        private Map<String, String> connectionParameters;
        private String username;
        private String encryptedPassword;
        private boolean interactive;
        private String userType;
        private String passwordKey;
        private Prompt.Type passwordType;
        private boolean includeDbRelease;

        private Builder(CommandConsole console) {
            this.console = console;
        }

        public Builder connectionParameters(Map<String, String> connectionParameters) {
            this.connectionParameters = connectionParameters;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        /**
         * The password, in its stored form ({@code "@" + Passwords.goingOut(password)}) or plain.
         */
        public Builder encryptedPassword(String encryptedPassword) {
            this.encryptedPassword = encryptedPassword;
            return this;
        }

        public Builder interactive(boolean interactive) {
            this.interactive = interactive;
            return this;
        }

        public Builder userType(String userType) {
            this.userType = userType;
            return this;
        }

        public Builder passwordKey(String passwordKey) {
            this.passwordKey = passwordKey;
            return this;
        }

        public Builder passwordType(Prompt.Type passwordType) {
            this.passwordType = passwordType;
            return this;
        }

        public Builder includeDbRelease(boolean includeDbRelease) {
            this.includeDbRelease = includeDbRelease;
            return this;
        }

        /**
         * An Autonomous Database is reached through its TNS alias like any other, so this changes
         * nothing here.
         */
        public Builder useAdbConnection(boolean useAdbConnection) {
            return this;
        }

        public VerifyConnection build() {
            return new VerifyConnection(this);
        }
    }
}
