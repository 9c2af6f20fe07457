package oracle.dbtools.installer.conn;

import java.util.Map;

import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Reads the database connection from the installer's settings: those of the connection map, or
 * else those of the configuration.
 */
public final class UserConnect {

    private UserConnect() {
    }

    /**
     * The user name without the spaces around it.
     */
    public static String checkUsername(String username) {
        return username == null ? null : username.trim();
    }

    /**
     * The thin driver URL of a TNS connection, {@code jdbc:oracle:thin:@alias?TNS_ADMIN=folder};
     * null for other connection types.
     */
    public static String getDBUrl(Configuration conf, Map<String, String> connParams) {
        if (!"tns".equals(setting(conf, connParams, "db.connectionType"))) {
            return null;
        }
        return "jdbc:oracle:thin:@" + setting(conf, connParams, "db.tnsAliasName") + "?TNS_ADMIN="
                + setting(conf, connParams, "db.tnsDirectory");
    }

    public static ConnectionFactoryType getConnectionFactoryType(Configuration conf, Map<String, String> connParams) {
        return ConnectionFactoryType.DRIVER;
    }

    private static String setting(Configuration conf, Map<String, String> connParams, String name) {
        String value = connParams == null ? null : connParams.get(name);
        return value == null && conf != null ? conf.get(name) : value;
    }
}
