package oracle.schema.analysis.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.schema.analysis.log.AnalysisLogger;

public class SQLOperations {

	/**
	 * The connection's current schema, or its user when the driver names no schema.
	 */
	public static String getOwner(Connection conn) throws SQLException {
		String owner = conn.getSchema();
		return owner == null ? conn.getMetaData().getUserName() : owner;
	}

	/**
	 * The table's column names in the owner's schema, in column order; empty when they can't be
	 * read.
	 */
	public static ArrayList<String> getTableColumnNames(Connection conn, String table) {
		ArrayList<String> names = new ArrayList<String>();
		try (ResultSet rs = conn.getMetaData().getColumns(null, removeDoubleQuoteForPrepareStatement(getOwner(conn)),
				removeDoubleQuoteForPrepareStatement(table), null)) {
			while (rs.next())
				names.add(rs.getString("COLUMN_NAME"));
		} catch (SQLException e) {
			AnalysisLogger.logError("Could not read the columns of " + table + ": " + e.getMessage());
		}
		return names;
	}

	/**
	 * The database type name of the column, e.g. NUMBER or DATE; null when it can't be read.
	 */
	public static String getTableColumnType(Connection conn, String table, String column) {
		return getTableColumnType(conn, null, table, column);
	}

	/**
	 * The same in the owner's schema; the connection's when owner is null.
	 */
	public static String getTableColumnType(Connection conn, String owner, String table, String column) {
		try (ResultSet rs = conn.getMetaData().getColumns(null, removeDoubleQuoteForPrepareStatement(owner == null ? getOwner(conn) : owner),
				removeDoubleQuoteForPrepareStatement(table), removeDoubleQuoteForPrepareStatement(column))) {
			if (rs.next())
				return rs.getString("TYPE_NAME");
		} catch (SQLException e) {
			AnalysisLogger.logError("Could not read the type of " + table + "." + column + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * SALES gives "SALES"; a quoted name and null are returned as they are.
	 */
	public static String addDoubleQuoteForOracle(String name) {
		if (name == null || name.startsWith("\""))
			return name;
		return "\"" + name + "\"";
	}

	/**
	 * The name with every double quote removed, as the metadata and bind values hold it:
	 * "S"."T" gives S.T.
	 */
	public static String removeDoubleQuoteForPrepareStatement(String name) {
		return name == null ? null : name.replace("\"", "");
	}
}
