package oracle.dbtools.installer.conn;

import java.sql.Connection;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Opens database connections for installer users through ConnectionFactory.
 */
public abstract class UserConnectBase {

	/*
	 * Static final logger instance
	 */
	private static final Log LOG = Log.get(UserConnectBase.class);

	/**
	 * Get a connection using Connection manager
	 *
	 * @param console
	 * @param conf        - the configuration
	 * @param connParams
	 * @param username
	 * @param encryptPwd
	 * @param showConnectMsg
	 *
	 * @return connection I/F
	 * @throws Exception if error occurs
	 */
	protected Connection getDbConnection(CommandConsole console, Configuration conf, Map<String, String> connParams,
			final String username, String encryptPwd, boolean showConnectMsg)
			throws Exception {

		// get the DB URL
		final String url = UserConnect.getDBUrl(conf, connParams);

		// A null URL fails before any console message or connection attempt.
		if (url == null) {
			throw new InstallerException(InstallCommandLineMessages.getString("ERR_DB_URL_NULL"));
		}

		// get the connection type
		final ConnectionFactoryType connFactType = UserConnect.getConnectionFactoryType(conf, connParams);

		// set up the type parameter from the connection type
		Class<?> factoryType = connFactType.factoryType();

		final Properties props = new Properties();

		String password = null;
		// When conf is given, the password is taken from its db.password and encryptPwd is
		// ignored. Otherwise encryptPwd is used, decrypted if marked.
		if (conf != null) {
			password = conf.getPassword("db.password");
		} else {
			// get password without adding to conf (from connection flow)
			password = this.getPassword(encryptPwd);
		}

		Connection conn = null;

		if (showConnectMsg) {
			// print msg to console
			console.printToCommandLine(InstallCommandLineMessages.format("DB_CONN_USER_URL", username, url));
		}

		// connect
		// when running from an Oracle home, silence the JDBC logger while connecting
		Level logLevel = null;
		// The useOracleHome system property is read via Boolean.getBoolean. The previous level is
		// saved so it can be restored in finally.
		if (Boolean.getBoolean("useOracleHome")) {
			logLevel = Logger.getLogger("oracle.jdbc").getLevel();
            Logger.getLogger("oracle.jdbc").setLevel(Level.OFF);
        }
		try {			
			ConnectionFactory connFactory = ConnectionFactory.builder()
					.factoryType(factoryType)
					.user(username, password)
					.url(url)
					.properties(props)
					.build();
			conn = connFactory.getConnection();
			
		} catch(Exception e) {
			Closeables.close(conn);
			throw e;
		} finally {
			password = null;
			// Setting log back to original level
			if (Boolean.getBoolean("useOracleHome")) {
				// A saved level of null restores inheritance from the parent logger.
				Logger.getLogger("oracle.jdbc").setLevel(logLevel);
			}
		} 
		return conn;
	}

	/**
	 * Decrypt the password if it is marked with a leading '@'.
	 *
	 * @param value
	 * @return the password
	 */
	private String getPassword(String value) {
		// A leading '@' marks an encrypted value. For example, "@abc" passes "abc" to
		// Passwords.comingIn. Null and unmarked values are returned unchanged.
		if (value != null && value.startsWith("@")) {
			return Passwords.comingIn(value.substring(1));
		}
		return value;
	}
}
