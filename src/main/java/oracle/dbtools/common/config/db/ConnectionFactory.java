/*
 * Opens JDBC connections from a driver class, a URL, an optional user and password, and extra
 * properties, all gathered by a builder. Each getConnection call makes a new driver through the
 * class's no-argument constructor and passes it the URL with a merged property set.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens connections for a user at a URL through a JDBC driver class.
 */
public final class ConnectionFactory {

    private final Class<?> factoryType;
    private final String user;
    private final String password;
    private final String url;
    private final Properties properties;

    private ConnectionFactory(Builder builder) {
        this.factoryType = builder.factoryType;
        this.user = builder.user;
        this.password = builder.password;
        this.url = builder.url;
        // The properties object is held as given, not copied, so later changes a caller makes to
        // it show up in later connections.
        this.properties = builder.properties;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Opens a connection with a new instance of the driver class.
     */
    public Connection getConnection() throws SQLException, ReflectiveOperationException {
        Driver driver = (Driver) factoryType.getDeclaredConstructor().newInstance();
        // A fresh Properties object for each call keeps the user and password out of the shared
        // properties. Entries from the shared properties go in first, so the user and password set
        // below replace any "user" or "password" keys already there.
        Properties info = new Properties();
        info.putAll(properties);
        if (user != null) {
            info.setProperty("user", user);
        }
        if (password != null) {
            info.setProperty("password", password);
        }
        Connection connection = driver.connect(url, info);
        // Driver.connect returns null when the driver does not accept the URL, so that case
        // becomes a SQLException naming the driver class and URL, instead of a null result.
        if (connection == null) {
            throw new SQLException(factoryType.getName() + " does not take the URL " + url, "08001");
        }
        return connection;
    }

    /**
     * Builds a {@link ConnectionFactory}.
     */
    public static final class Builder {

        private Class<?> factoryType;
        private String user;
        private String password;
        private String url;
        private Properties properties = new Properties();

        private Builder() {
        }

        public Builder factoryType(Class<?> factoryType) {
            this.factoryType = factoryType;
            return this;
        }

        public Builder user(String user, String password) {
            this.user = user;
            this.password = password;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder properties(Properties properties) {
            this.properties = properties;
            return this;
        }

        public ConnectionFactory build() {
            return new ConnectionFactory(this);
        }
    }
}
