/*
 * Plain stand-in of the schema-analysis engine: tells the format of a table's columns from the
 * types its reader gives.
 */
package oracle.schema.analysis.core;

import java.sql.SQLException;
import java.sql.Types;

import oracle.schema.analysis.readers.UnifiedReader;

public class TableFormatScanner {
	private UnifiedReader reader;

	public TableFormatScanner(UnifiedReader reader) {
		this.reader = reader;
	}

	/**
	 * True for the reader's column (from 0) when it holds numbers.
	 */
	public boolean isNumeric(int column) throws SQLException {
		switch (reader.getColumnTypes()[column]) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
		case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}
}
