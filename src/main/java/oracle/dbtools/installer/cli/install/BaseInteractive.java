package oracle.dbtools.installer.cli.install;

import java.io.IOException;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.Prompt.Type;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.installer.utils.PasswordHelper;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Prompts shared by the interactive installer steps. Passwords are given in their stored form,
 * {@code "@" + Passwords.goingOut(password)}.
 */
public abstract class BaseInteractive {

    private static final String PUBLIC_USER = "ORDS_PUBLIC_USER";

    /**
     * The command option's value, or else the configuration's setting; null when neither is set.
     */
    protected static String getConnectionDefaultValue(Map<String, String> cmdOptions, Configuration conf,
            String optionName, String settingName) {
        String value = cmdOptions == null ? null : cmdOptions.get(optionName);
        if (NullOrEmpty.nullOrEmpty(value) && conf != null) {
            value = conf.get(settingName);
        }
        return value;
    }

    /**
     * Asks for the database user (default: option db-user or setting db.username) and its
     * password; gives db.username and db.password.
     *
     * @param interactive true from every caller: the values are asked on the console
     */
    protected static Map<String, String> databaseUser(CommandConsole console, Log log, Map<String, String> connInfo,
            Configuration conf, Map<String, String> cmdOptions, boolean interactive) throws IOException {
        return userAndPassword(console, "PROMPT_DB_USER", getConnectionDefaultValue(cmdOptions, conf, "db-user", "db.username"),
                "db.username", "db.password");
    }

    /**
     * Asks for the PL/SQL gateway user (default: option gateway-user or setting gateway.user) and
     * its password; gives gateway.user and gateway.password.
     *
     * @param interactive true from every caller: the values are asked on the console
     */
    protected static Map<String, String> plSqlGateway(CommandConsole console, Log log, Map<String, String> connInfo,
            Configuration conf, String configLoc, String dbPool, Map<String, String> cmdOptions, boolean interactive)
            throws IOException {
        return userAndPassword(console, "PROMPT_GATEWAY_USER",
                getConnectionDefaultValue(cmdOptions, conf, "gateway-user", "gateway.user"), "gateway.user", "gateway.password");
    }

    private static Map<String, String> userAndPassword(CommandConsole console, String userPrompt, String defaultUser,
            String userKey, String passwordKey) throws IOException {
        String user = UserConnect.checkUsername(
                Prompt.builder().instruction(InstallCommandLineMessages.from(userPrompt)).build().prompt(console, defaultUser));
        ImmutableMap.Builder<String, String> userMap = Immutables.maps().builder();
        return userMap.add(userKey, user).add(passwordKey, passwordPrompt(user).prompt(console)).build();
    }

    private static Prompt passwordPrompt(String user) {
        return Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", user), Type.TRANSIENT_PASSWORD).build();
    }

    protected static String generateEncryptPassword(String user) {
        return PasswordHelper.generatePassword(user);
    }

    /**
     * Passwords may have up to 1024 characters from release 23 on, and up to 30 before or when
     * the release is not known.
     */
    protected static int getMaxPasswordLength(String dbReleaseYear) {
        try {
            return Integer.parseInt(dbReleaseYear) >= 23 ? 1024 : 30;
        } catch (NumberFormatException e) {
            return 30;
        }
    }

    /**
     * Asks for the password of ORDS_PUBLIC_USER until it is no longer than the most allowed;
     * gives db.username, user.name.public and user.public.password.
     */
    protected static Map<String, String> promptProxyUser(CommandConsole console, int maxPasswordLen) throws IOException {
        Prompt prompt = passwordPrompt(PUBLIC_USER);
        String password = prompt.prompt(console);
        while (Passwords.comingIn(password.substring(1)).length() > maxPasswordLen) {
            console.println(InstallCommandLineMessages.from("ERR_PASSWORD_TOO_LONG", String.valueOf(maxPasswordLen)));
            password = prompt.prompt(console);
        }
        ImmutableMap.Builder<String, String> userMap = Immutables.maps().builder();
        return userMap.add("db.username", PUBLIC_USER).add("user.name.public", PUBLIC_USER)
                .add("user.public.password", password).build();
    }
}
