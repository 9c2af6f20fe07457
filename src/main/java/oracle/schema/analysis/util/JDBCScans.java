package oracle.schema.analysis.util;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.schema.analysis.log.AnalysisLogger;

public class JDBCScans {

	/**
	 * Names of the user's tables and views that match the LIKE pattern ("%" gives all).
	 */
	public static ArrayList<String> getTableByPattern(String user, DatabaseMetaData dbMetaData, String pattern)
			throws SQLException {
		ArrayList<String> names = new ArrayList<String>();
		try (ResultSet rs = dbMetaData.getTables(null, SQLOperations.removeDoubleQuoteForPrepareStatement(user),
				SQLOperations.removeDoubleQuoteForPrepareStatement(pattern), new String[] { "TABLE", "VIEW" })) {
			while (rs.next())
				names.add(rs.getString("TABLE_NAME"));
		}
		return names;
	}

	/**
	 * Names of the user's JSON-relational duality views that match the LIKE pattern, from the
	 * database's dictionary; empty where the database has no such views.
	 */
	public static ArrayList<String> getDualityViewByPattern(String user, DatabaseMetaData dbMetaData, String pattern) {
		ArrayList<String> names = new ArrayList<String>();
		try (PreparedStatement ps = dbMetaData.getConnection()
				.prepareStatement("select view_name from all_json_duality_views where owner = ? and view_name like ?")) {
			ps.setString(1, SQLOperations.removeDoubleQuoteForPrepareStatement(user));
			ps.setString(2, SQLOperations.removeDoubleQuoteForPrepareStatement(pattern));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					names.add(rs.getString(1));
			}
		} catch (SQLException e) {
			AnalysisLogger.log("No duality views: " + e.getMessage());
		}
		return names;
	}

	/**
	 * The DDL of a view of the connection's schema; null when the database can't give it.
	 */
	public static String getViewDDL(String viewName, DatabaseMetaData dbMetaData) {
		try (PreparedStatement ps = dbMetaData.getConnection()
				.prepareStatement("select dbms_metadata.get_ddl('VIEW', ?, ?) from dual")) {
			ps.setString(1, SQLOperations.removeDoubleQuoteForPrepareStatement(viewName));
			ps.setString(2, SQLOperations.getOwner(dbMetaData.getConnection()));
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			AnalysisLogger.logError("Could not read the DDL of view " + viewName + ": " + e.getMessage());
			return null;
		}
	}
}
