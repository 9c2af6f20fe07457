/*
 * Plain stand-in of the schema-analysis engine: what a SchemaBrowse finds (tables, joins, foreign
 * keys, row counts) and the settings its dimension analyses work with.
 */
package oracle.analysis.relational;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.analysis.jdbc.JdbcReader;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.readers.UnifiedReader;
import oracle.schema.analysis.util.GlobalEnv;
import oracle.schema.analysis.util.SQLOperations;

public class SchemaBrowseData {
	public Map<String, Long> rowCounts = new HashMap<String, Long>();
	public Schema schema;
	public String[] joins = new String[0];
	public boolean analyzeSnowFlake = GlobalEnv.getBoolean("AnalyzeSnowFlake");
	// the joins of the fact's single-column foreign keys
	public ArrayList<String> constrainsList = new ArrayList<String>();
	public ArrayList<String> factTableName = new ArrayList<String>();
	// candidate tables the fact does not join
	public ArrayList<String> skipNames = new ArrayList<String>();
	public FK[] fk = new FK[0];
	public String schemaStringName;
	// each analysed table's query
	public Map<String, String> cleanQuery = new HashMap<String, String>();
	public BloomFilter bf;
	public int PKColumnCount;
	public ArrayList<String> tableList = new ArrayList<String>();
	public boolean supportOAV;
	Connection conn;
	float accuracy;
	float factDimRatio;
	int dimAlwaysAllowedRows;
	// the joins of the fact's foreign keys of several columns
	ArrayList<String> compositeKeys = new ArrayList<String>();
	HashMap<String, HashMap<String, Integer>[]> tableColumnsValues = new HashMap<String, HashMap<String, Integer>[]>();
	// distinct values per column of the fact
	LinkedHashMap<String, Integer> factDistinctCounts = new LinkedHashMap<String, Integer>();
	private String projectName;
	private boolean emptyDimList;

	SchemaBrowseData(Connection conn, String projectName, String schemaStringName) {
		this.conn = conn;
		this.projectName = projectName;
		this.schemaStringName = schemaStringName;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public void setFactDimRatio(float factDimRatio) {
		this.factDimRatio = factDimRatio;
	}

	public void setDimAlwaysAllowedRows(int dimAlwaysAllowedRows) {
		this.dimAlwaysAllowedRows = dimAlwaysAllowedRows;
	}

	/**
	 * Counts the distinct values of each column the reader gives.
	 */
	public void setStatisticCDFromReader(JdbcReader reader) throws SQLException {
		UnifiedReader rows = new UnifiedReader(reader);
		ArrayList<String> names = rows.getColumnNames();
		for (int c = 0; c < names.size(); c++) {
			HashSet<String> values = new HashSet<String>();
			for (String[] row : rows.getRows())
				values.add(row[c]);
			factDistinctCounts.put(names.get(c), values.size());
		}
	}

	/**
	 * The stand-in needs neither the fact's reader nor the duality-view flag.
	 */
	public void setReaderInterface(JdbcReader readerInterface) {
	}

	public void setDualityView(boolean dualityView) {
	}

	public boolean getEmptyDimList() {
		return emptyDimList;
	}

	public void setEmptyDimList(boolean emptyDimList) {
		this.emptyDimList = emptyDimList;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setTableColumnsValues(HashMap<String, HashMap<String, Integer>[]> tableColumnsValues) {
		this.tableColumnsValues = tableColumnsValues;
	}

	/**
	 * The most rows of the fact tables.
	 */
	long factRows() {
		long rows = 0;
		for (String fact : factTableName)
			rows = Math.max(rows, rowCounts.getOrDefault(fact, 0L));
		return rows;
	}

	/**
	 * The foreign key the join starts with, or -1.
	 */
	public int findFKId(String join) {
		for (int i = 0; i < fk.length; i++)
			if (join.startsWith(fk[i].FKTableName + "." + fk[i].FKColumnName + "="))
				return i;
		return -1;
	}

	/**
	 * The column's database type, e.g. NUMBER; null when it can't be read.
	 */
	public String getColumnType(String table, String column) {
		return column == null ? null : SQLOperations.getTableColumnType(conn, schemaStringName, table, column);
	}
}
