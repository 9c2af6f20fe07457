/*
 * Plain stand-in of the schema-analysis engine: what is known of a column's meaning. The stand-in
 * keeps the column's database type and reads no values.
 */
package oracle.schema.analysis.semanticTypes;

import java.sql.Connection;

public class SemanticTypeColumnData {
	private String columnType;

	public SemanticTypeColumnData(Connection conn, String column, String columnType, String table, String bind,
			int columnOrdinal) {
		this.columnType = columnType;
	}

	public String getColumnType() {
		return columnType;
	}
}
