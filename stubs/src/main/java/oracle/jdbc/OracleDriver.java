/*
 * Stand-in for the Oracle thin JDBC driver, which these machines lack. It takes jdbc:oracle:thin:
 * URLs and opens the H2 database (in Oracle mode) named by the service name or SID of the URL (or of
 * the URL's TNS alias in its TNS_ADMIN folder's tnsnames.ora), in the
 * folder given by the system property oracle.thin.h2.dir (default: oracle-thin-h2 under
 * java.io.tmpdir). The database must exist; host and port are ignored; H2's users and passwords
 * decide logins. PL/SQL blocks can't run on it.
 */
package oracle.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.core.jdbc.tns.TNSEntry;
import oracle.dbtools.core.jdbc.tns.TNSNames;

/**
 * Listed in META-INF/services/java.sql.Driver, so DriverManager loads the class, which registers
 * itself.
 */
public class OracleDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:";
    private static final Pattern DESCRIPTOR_NAME =
            Pattern.compile("\\(\\s*(?:SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)", Pattern.CASE_INSENSITIVE);

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Takes {@code [user/password]@//host:port/service}, {@code @host:port/service},
     * {@code @host:port:sid}, {@code @(DESCRIPTION=...(SERVICE_NAME=x)...)} or {@code (SID=x)}, and
     * {@code @alias?TNS_ADMIN=folder}, the alias's descriptor in the folder's tnsnames.ora.
     * User and password in the URL win over those in info.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        int at = rest.lastIndexOf('@');
        String user = info == null ? null : info.getProperty("user");
        String password = info == null ? null : info.getProperty("password");
        if (at > 0) {
            String credentials = rest.substring(0, at);
            int slash = credentials.indexOf('/');
            user = slash < 0 ? credentials : credentials.substring(0, slash);
            password = slash < 0 ? password : credentials.substring(slash + 1);
        }
        String folder = System.getProperty("oracle.thin.h2.dir",
                Path.of(System.getProperty("java.io.tmpdir"), "oracle-thin-h2").toString());
        Path database = Path.of(folder, databaseName(rest.substring(at + 1))).toAbsolutePath();
        return DriverManager.getConnection("jdbc:h2:" + database + ";MODE=Oracle;IFEXISTS=TRUE", user, password);
    }

    /**
     * The service name, or else the SID, of the address after the {@code @}.
     */
    private static String databaseName(String address) throws SQLException {
        int tnsAdmin = address.indexOf("?TNS_ADMIN=");
        if (tnsAdmin > 0) {
            return databaseName(descriptor(address.substring(0, tnsAdmin), Path.of(address.substring(tnsAdmin + 11), "tnsnames.ora")));
        }
        if (address.startsWith("(")) {
            Matcher name = DESCRIPTOR_NAME.matcher(address);
            if (!name.find()) {
                throw new SQLException("No SERVICE_NAME or SID in " + address, "08001");
            }
            return name.group(1);
        }
        String hostPortName = address.startsWith("//") ? address.substring(2) : address;
        int slash = hostPortName.indexOf('/');
        return slash >= 0 ? hostPortName.substring(slash + 1) : hostPortName.substring(hostPortName.lastIndexOf(':') + 1);
    }

    /**
     * The connect descriptor of the alias, in any case, in the tnsnames.ora file.
     */
    private static String descriptor(String alias, Path tnsnames) throws SQLException {
        try (InputStream in = Files.newInputStream(tnsnames)) {
            TNSEntry entry = TNSNames.read(in).getTNSEntry(alias);
            if (entry == null) {
                throw new SQLException("No alias " + alias + " in " + tnsnames, "08001");
            }
            return entry.getConnectionDescriptor();
        } catch (IOException e) {
            throw new SQLException("Cannot read " + tnsnames, "08001", e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
