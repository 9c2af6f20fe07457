package oracle.analysis.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.schema.analysis.queryanalysis.DBInfo;

/**
 * Class to extract information from Database.
 */
public class DBInfoExtractor {

	public Connection conn = null;
	public DBInfo dbInfo;
	
	public DBInfoExtractor(Connection conn) {
		try {
			this.conn = conn;
			dbInfo = new DBInfo();
		} catch (Exception e) {
			System.out.println("ERROR: " + e.getMessage());
		}
	}
	
	
	/**
	 * Used to open a JDBC connection. Use default settings for getting properties
	 */
	public static Connection generateConnection(String jdbcStatement) throws Exception
	{
		// Take user and password from the string when it has the form thin:user/password@...
		String user="";
		String password="";
		int at=jdbcStatement.indexOf("@");
		int slash=jdbcStatement.indexOf("/");
		// If the string has no "thin:", indexOf gives -1 and col is 4. For
		// "jdbc:oracle:thin:usr/pwd@h", col=17, slash=20 and at=24, which gives user "usr" and
		// password "pwd".
		int col=jdbcStatement.indexOf("thin:")+5;
		// Credentials are taken only when the slash lies between "thin:" and "@". Otherwise, for
		// example with no "@", both stay empty strings.
		if (col < slash && slash < at)
		{
			user = jdbcStatement.substring(col, slash);
			password = jdbcStatement.substring(slash+1, at);	
		}
		return generateConnection(jdbcStatement, user, password);
	}
	
	/**
	 * Used to open a JDBC connection. Use default settings for getting properties
	 */
	public static Connection generateConnection(String jdbcStatement, String user, String password) throws Exception
	{
		Connection conn=null;
		// Hide an embedded password in the printed connection string
		String shownStatement = jdbcStatement;
		if (jdbcStatement != null)
		{
			int at=jdbcStatement.indexOf("@");
			int slash=jdbcStatement.indexOf("/");
			if (slash >= 0 && slash < at)
				shownStatement = jdbcStatement.substring(0, slash+1) + "****" + jdbcStatement.substring(at);
		}
		System.out.println("Using: " + shownStatement);
		Properties connectionProps = generateProperties(user, password);
	
		int tries=0;
		Exception exe = null;
		// The post-increment allows up to six attempts. The loop stops as soon as an open
		// connection exists.
		while ((conn==null || conn.isClosed()) && (tries++ <=5))		  
		{
			try
			{
				conn = DriverManager.getConnection(jdbcStatement, connectionProps);
				conn.setReadOnly(true);
			}
			catch(SQLException e)
			{
				System.out.println(e.getMessage() + " : " + e.getSQLState());
				exe = e;
			}
			catch(Exception e)
			{
				System.out.println(e.getMessage());
				exe = e;
				// Clearing conn makes the next pass try again.
				conn = null;
			}
		}
		if (conn == null || conn.isClosed())
		{
			// After the last attempt fails, the last caught exception is rethrown.
			throw exe;
		}
		return conn;
	}		

	/**
	 * Generate common connection properties
	 * @param user user name
	 * @param password user password
	 * @return Properties object
	 */
	private static Properties generateProperties(String user, String password)
	{
		Properties connectionProps = new Properties();
		// Properties rejects null values with a NullPointerException, so user and password must
		// not be null.
		connectionProps.setProperty("user", user);		
		connectionProps.setProperty("password", password);
		connectionProps.setProperty("connectTimeout", "7200");
        connectionProps.setProperty("autoReconnect", "true");
        connectionProps.setProperty("maxReconnects", "100");
		return connectionProps;
	}
}
