/*
 * Plain stand-in of the schema-analysis engine: the Java side of the analysis package that an
 * analysis database holds in PL/SQL. Its calls go to the database through JDBC; where the
 * database has no such package they end with the database's error, or an empty list where a list
 * is expected (the error is counted).
 */
package oracle.schema.analysis.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.schema.analysis.log.AnalysisLogger;

public class PLSQLAVPackage {
	private static final String PACKAGE = "AV_ANALYSIS";
	// characters per PL/SQL literal: with quotes doubled and 3 bytes a character it stays under 32767 bytes
	private static final int PIECE = 4000;
	private String projectName;
	private String progressIndicatorName;
	private int plsqlErrorCounter;

	public PLSQLAVPackage(Connection conn, String projectName) {
		this.projectName = projectName;
	}

	public static String getVersion(Connection conn) throws SQLException {
		try (Statement statement = conn.createStatement();
				ResultSet rs = statement.executeQuery("select " + PACKAGE + ".version from dual")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public void setProgressIndicatorName(String progressIndicatorName) {
		this.progressIndicatorName = progressIndicatorName;
	}

	public String getProgressIndicatorName() {
		return progressIndicatorName;
	}

	public int getPlsqlErrorCounter() {
		return plsqlErrorCounter;
	}

	/**
	 * The joins the package finds in the data from table to the candidate tables, each as
	 * [table, column, candidate column, candidate table, 0, matching rows].
	 */
	public ArrayList<String[]> calculateJoins(Connection conn, String schemaName, String table, String[] candidateTables,
			String projectName) {
		ArrayList<String[]> joins = new ArrayList<String[]>();
		try (PreparedStatement ps = conn.prepareStatement("select * from table(" + PACKAGE + ".calculate_joins(?, ?, ?, ?))")) {
			ps.setString(1, schemaName);
			ps.setString(2, table);
			ps.setString(3, String.join(",", candidateTables));
			ps.setString(4, projectName == null ? this.projectName : projectName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					joins.add(new String[] { table, rs.getString(1), rs.getString(2), rs.getString(3), "0", rs.getString(4) });
			}
		} catch (SQLException e) {
			plsqlErrorCounter++;
			AnalysisLogger.logError("calculateJoins of " + table + " failed: " + e.getMessage());
		}
		return joins;
	}

	/**
	 * PL/SQL that appends the text to the CLOB variable in pieces a PL/SQL literal can hold, single
	 * quotes doubled: " dbms_lob.writeappend(c, 7, '{\"a\":1}');" for each piece.
	 */
	public static String convertToCLOBSIfNeeded(StringBuilder text, String clobVarName) {
		StringBuilder plsql = new StringBuilder();
		for (int start = 0, end; start < text.length(); start = end) {
			end = Math.min(text.length(), start + PIECE);
			if (end < text.length() && Character.isHighSurrogate(text.charAt(end - 1)))
				end--;
			String piece = text.substring(start, end);
			plsql.append("\n dbms_lob.writeappend(").append(clobVarName).append(", ").append(piece.length()).append(", '")
					.append(piece.replace("'", "''")).append("');");
		}
		return plsql.toString();
	}
}
