/*
 * Serves the schemas of one JDBC database through DriverManager for whichever user last
 * authenticated successfully. authenticate tests the credentials with a throwaway connection and
 * keeps them; schemas() lists schema names from the driver's metadata, and connection(schema)
 * checks the name against that list before opening a connection set to it. Every connection goes
 * through open(), which fails with SQLState 08004 until an authenticate has succeeded. main
 * creates HR and SALES, then exercises apply before and after login, a wrong password, iteration,
 * wrap() on a failed query and an unknown schema.
 */
package examples;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.jdbc.SchemaNotAvailableException;

/**
 * Implements JDBCDataSource as the program that hands it to plug-ins would: the schemas of one
 * database and connections to them, for the user that authenticated. The main method shows
 * iterator(), apply() and how wrap() maps SQLStates.
 *
 * Arguments: [URL [USER PASSWORD]], by default an H2 database in memory with user sa and no
 * password. The main method creates the schemas HR and SALES in it.
 */
public class JdbcDataSourceExample implements JDBCDataSource {
    private final String url;
    /**
     * Both stay null until an authenticate succeeds; a later failed authenticate leaves the
     * earlier credentials in place.
     */
    private String user;
    private String password;

    public JdbcDataSourceExample(String url) {
        this.url = url;
    }

    @Override
    public boolean authenticate(String username, char[] password) {
        // The connection only proves the credentials work and is closed at once.
        try (Connection conn = DriverManager.getConnection(url, username, new String(password))) {
            this.user = username;
            this.password = new String(password);
            return true;
        } catch (SQLException e) {
            System.out.println("  login refused: " + e.getMessage());
            return false;
        }
    }

    @Override
    public String serviceID() {
        return url;
    }

    @Override
    public Iterable<String> schemas() throws SQLException {
        List<String> schemas = new ArrayList<>();
        // TABLE_SCHEM is the schema-name column of DatabaseMetaData.getSchemas; open() makes this
        // fail before authentication too.
        try (Connection conn = open(); ResultSet rs = conn.getMetaData().getSchemas()) {
            while (rs.next()) {
                schemas.add(rs.getString("TABLE_SCHEM"));
            }
        }
        return schemas;
    }

    @Override
    public Connection connection(String schema) throws SQLException {
        // Each call lists the schemas again over a separate connection, and the match is
        // case-sensitive, so "hr" does not find HR.
        for (String available : schemas()) {
            if (available.equals(schema)) {
                Connection conn = open();
                conn.setSchema(schema);
                return conn;
            }
        }
        throw new SchemaNotAvailableException("Schema not available: " + schema);
    }

    private Connection open() throws SQLException {
        if (user == null) {
            throw new SQLTransientConnectionException("Not authenticated to " + url, "08004");
        }
        return DriverManager.getConnection(url, user, password);
    }

    public static void main(String[] args) throws SQLException {
        String url = args.length > 0 ? args[0] : "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
        // USER and PASSWORD are taken only when both follow the URL; with two arguments args[1] is
        // ignored and sa is used.
        String user = args.length > 2 ? args[1] : "sa";
        String password = args.length > 2 ? args[2] : "";
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database after this connection closes, so the
        // data source's later connections still see HR and SALES; IF NOT EXISTS lets a persistent
        // database be reused.
        try (Connection conn = DriverManager.getConnection(url, user, password); Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE SCHEMA IF NOT EXISTS HR");
            stmt.execute("CREATE SCHEMA IF NOT EXISTS SALES");
        }
        JdbcDataSourceExample dataSource = new JdbcDataSourceExample(url);
        System.out.println("serviceID: " + dataSource.serviceID());
        try {
            // open() throws here because no one has authenticated; the catch expects apply to
            // report that as a RuntimeException carrying the SQLException as its cause.
            dataSource.apply("HR");
        } catch (RuntimeException e) {
            System.out.println("apply(HR) before authenticate: " + e.getClass().getName() + ", cause " + e.getCause());
        }
        // A refused login returns false and leaves user null, so the next line's login is the one
        // that counts.
        System.out.println("authenticate " + user + " with a wrong password: " + dataSource.authenticate(user, "wrong".toCharArray()));
        System.out.println("authenticate " + user + ": " + dataSource.authenticate(user, password.toCharArray()));
        System.out.println("iterator():");
        for (String schema : dataSource) {
            System.out.println("  " + schema);
        }
        try (Connection conn = dataSource.apply("HR")) {
            System.out.println("apply(HR): a connection in schema " + conn.getSchema());
            try (Statement stmt = conn.createStatement()) {
                // Querying a missing table raises an SQLException whose SQLState wrap() turns into
                // a RuntimeException subclass, printed below.
                stmt.executeQuery("SELECT * FROM NO_SUCH_TABLE");
            } catch (SQLException e) {
                RuntimeException wrapped = JDBCDataSource.wrap(e);
                System.out.println("wrap(SQLState " + e.getSQLState() + "): " + wrapped.getClass().getName() + ", cause " + wrapped.getCause());
            }
        }
        try {
            // The name is not in schemas(), so connection() throws SchemaNotAvailableException and
            // apply reports it as a RuntimeException.
            dataSource.apply("NO_SUCH_SCHEMA");
        } catch (RuntimeException e) {
            System.out.println("apply(NO_SUCH_SCHEMA): " + e.getClass().getName() + ", cause " + e.getCause());
        }
    }
}
