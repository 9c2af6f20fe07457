/*
 * Holds the database product name and version from a connection's metadata, plus the user passed
 * in, for the schema description.
 */
package oracle.schema.analysis.queryanalysis;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * The database an analysis reads: its product and version.
 */
public class DBInfo {
	private String productName;
	private String productVersion;
	private String user;

	/**
	 * Until this runs, toString prints "null null, user null".
	 */
	public void load(Connection conn, String user) throws SQLException {
		DatabaseMetaData dbMetaData = conn.getMetaData();
		productName = dbMetaData.getDatabaseProductName();
		productVersion = dbMetaData.getDatabaseProductVersion();
		this.user = user;
	}

	@Override
	public String toString() {
		return productName + " " + productVersion + ", user " + user;
	}
}
