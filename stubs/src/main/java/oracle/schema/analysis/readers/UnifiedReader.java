/*
 * Plain stand-in of the schema-analysis engine: the reader that hands a table's rows to the
 * analysis. It pulls them through JdbcReader (column names, types, then the rows as text) once and
 * keeps them.
 */
package oracle.schema.analysis.readers;

import java.sql.SQLException;
import java.util.ArrayList;

import oracle.analysis.jdbc.JdbcReader;

public class UnifiedReader {
	private JdbcReader reader;
	private ArrayList<String> columnNames;
	private int[] columnTypes;
	private ArrayList<String[]> rows;

	public UnifiedReader(JdbcReader reader) {
		this.reader = reader;
	}

	public long getRowCount() throws SQLException {
		return getRows().size();
	}

	public ArrayList<String> getColumnNames() throws SQLException {
		getRows();
		return columnNames;
	}

	/**
	 * The java.sql.Types of the columns, in the order of getColumnNames.
	 */
	public int[] getColumnTypes() throws SQLException {
		getRows();
		return columnTypes;
	}

	/**
	 * Every row, SQL NULL as null; read at the first call, after which the query is closed.
	 */
	public ArrayList<String[]> getRows() throws SQLException {
		if (rows == null) {
			columnNames = reader.getColumnNames();
			columnTypes = reader.getColumnTypes();
			rows = new ArrayList<String[]>();
			for (String[] row = reader.nextRow(); row != null; row = reader.nextRow())
				rows.add(row);
			reader.finish();
		}
		return rows;
	}
}
