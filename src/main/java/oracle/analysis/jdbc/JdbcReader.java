package oracle.analysis.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.schema.analysis.core.PLSQLAVPackage;
import oracle.schema.analysis.queryanalysis.Schema;

/**
 * Reads the rows of the query JDBCAnalyzer builds over the fact table, for the analysis engine's
 * reader. The query runs at the first read, and again at the first read after finish().
 */
public class JdbcReader {
	private String query;
	private Connection conn;
	private Statement statement;
	private ResultSet resultSet;

	/**
	 * The PL/SQL package, when the analysis uses one, works in the database; the rows are read here
	 * either way.
	 */
	public JdbcReader(String query, Connection conn, PLSQLAVPackage pLSQLAVPackage) {
		this.query = query;
		this.conn = conn;
	}

	/**
	 * The schema given as filter; the rows read are the same either way.
	 */
	public void setSchema(Schema schema) {
	}

	/**
	 * The column names, in the query's order.
	 */
	public ArrayList<String> getColumnNames() throws SQLException {
		ResultSetMetaData metaData = open().getMetaData();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 1; i <= metaData.getColumnCount(); i++)
			names.add(metaData.getColumnLabel(i));
		return names;
	}

	/**
	 * The java.sql.Types of the columns, in the query's order.
	 */
	public int[] getColumnTypes() throws SQLException {
		ResultSetMetaData metaData = open().getMetaData();
		int[] types = new int[metaData.getColumnCount()];
		for (int i = 0; i < types.length; i++)
			types[i] = metaData.getColumnType(i + 1);
		return types;
	}

	/**
	 * The next row's values as text, SQL NULL as null; null after the last row.
	 */
	public String[] nextRow() throws SQLException {
		ResultSet rs = open();
		if (!rs.next())
			return null;
		String[] row = new String[rs.getMetaData().getColumnCount()];
		for (int i = 0; i < row.length; i++)
			row[i] = rs.getString(i + 1);
		return row;
	}

	/**
	 * Closes the query.
	 */
	public void finish() throws SQLException {
		if (statement != null)
			statement.close();
		statement = null;
		resultSet = null;
	}

	private ResultSet open() throws SQLException {
		if (resultSet == null) {
			statement = conn.createStatement();
			resultSet = statement.executeQuery(query);
		}
		return resultSet;
	}
}
