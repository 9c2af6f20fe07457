/*
 * Plain stand-in of the schema-analysis engine: finds the joins of a fact table to its dimension
 * tables, and of those to further snowflake levels, from the database's foreign keys.
 */
package oracle.analysis.relational;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import oracle.schema.analysis.core.PLSQLAVPackage;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.upload.ParallelFactAnalysis;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

public class SchemaBrowse {
	public SchemaBrowseData data;
	private ParallelFactAnalysis f;

	public SchemaBrowse(ParallelFactAnalysis f, Connection conn, String projectName, String user) throws SQLException {
		this.f = f;
		data = new SchemaBrowseData(conn, projectName, SQLOperations.removeDoubleQuoteForPrepareStatement(user));
	}

	public void setEmptyDimList(boolean emptyDimList) {
		data.setEmptyDimList(emptyDimList);
	}

	/**
	 * The fact tables alone, joined to nothing.
	 */
	public void noTableTest(String[] factTables) {
		data.factTableName = new ArrayList<String>(Arrays.asList(factTables));
	}

	/**
	 * The joins of the fact tables' foreign keys to the candidate tables: "SALES.PROD_ID=PRODUCTS.PROD_ID".
	 * A key of several columns is kept for findCompositeKeys.
	 */
	public String[] multiTableTest(String[] factTables, String[] dimTableNames, Schema filter, boolean useNewFilter,
			PLSQLAVPackage pLSQLAVPackage) throws SQLException {
		data.factTableName = new ArrayList<String>(Arrays.asList(factTables));
		data.tableList = new ArrayList<String>(Arrays.asList(dimTableNames));
		ArrayList<String> joins = new ArrayList<String>();
		ArrayList<FK> fks = new ArrayList<FK>();
		for (String fact : factTables)
			for (ArrayList<String[]> key : importedKeys(data, fact)) {
				String table = key.get(0)[1];
				if (!data.tableList.contains(table))
					continue;
				String join = "";
				for (String[] column : key) {
					join += (join.isEmpty() ? "" : " and ") + new JoinString(fact, table, column[0], column[2]);
					fks.add(newFK(fact, column[0], f.autoCubeData.headerText.indexOf(column[0]), false));
					data.PKColumnCount++;
				}
				(key.size() == 1 ? joins : data.compositeKeys).add(join);
			}
		data.fk = fks.toArray(new FK[0]);
		return joins.toArray(new String[0]);
	}

	/**
	 * The table's foreign keys, each as its columns [column, referenced table, referenced column]
	 * in key order.
	 */
	static ArrayList<ArrayList<String[]>> importedKeys(SchemaBrowseData data, String table) throws SQLException {
		LinkedHashMap<String, ArrayList<String[]>> keys = new LinkedHashMap<String, ArrayList<String[]>>();
		try (ResultSet rs = data.conn.getMetaData().getImportedKeys(null, data.schemaStringName,
				SQLOperations.removeDoubleQuoteForPrepareStatement(table))) {
			while (rs.next())
				keys.computeIfAbsent(rs.getString("FK_NAME") + "." + rs.getString("PKTABLE_NAME"), name -> new ArrayList<String[]>())
						.add(new String[] { rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME") });
		}
		return new ArrayList<ArrayList<String[]>>(keys.values());
	}

	private static FK newFK(String table, String column, int columnId, boolean wasNotInOriginalList) {
		FK fk = new FK();
		fk.FKTableName = table;
		fk.FKColumnName = column;
		fk.FKColumnId = columnId;
		fk.wasNotInOriginalList = wasNotInOriginalList;
		return fk;
	}

	/**
	 * One search per foreign key of several columns that multiTableTest found.
	 */
	public ArrayList<ParallelCompositeSearch> findCompositeKeys() {
		ArrayList<ParallelCompositeSearch> searches = new ArrayList<ParallelCompositeSearch>();
		for (String join : data.compositeKeys)
			searches.add(new ParallelCompositeSearch(join));
		return searches;
	}

	/**
	 * A dimension of an analytic view has at most as many rows as its fact.
	 */
	public long estimateMaxDimSizeForAV() {
		return data.factRows();
	}

	/**
	 * Adds a dimension table's own foreign-key columns to the keys known, for the next snowflake
	 * level.
	 */
	public void copyAndShrinkFKArrays(String dimTable, String[] fkNames, int[] fkColIds) {
		ArrayList<FK> fks = new ArrayList<FK>(Arrays.asList(data.fk));
		for (int i = 0; i < fkNames.length; i++)
			if (data.findFKId(dimTable + "." + fkNames[i] + "=") < 0)
				fks.add(newFK(dimTable, fkNames[i], fkColIds[i], true));
		data.fk = fks.toArray(new FK[0]);
	}

	/**
	 * Snowflake joins: each foreign key a dimension table added (copyAndShrinkFKArrays) to a table
	 * not joined yet, when every value of it is among that table's key values.
	 */
	public String[] checkAllFKColumnWithBloomFilter(ArrayList<String> notJoinedDimTables) throws SQLException {
		ArrayList<String> joins = new ArrayList<String>();
		for (FK fk : data.fk)
			if (fk.wasNotInOriginalList)
				for (ArrayList<String[]> key : importedKeys(data, fk.FKTableName)) {
					String[] column = key.get(0);
					if (key.size() == 1 && column[0].equals(fk.FKColumnName) && notJoinedDimTables.contains(column[1])
							&& valuesFound(fk, column[1], column[2]))
						joins.add(new JoinString(fk.FKTableName, column[1], column[0], column[2]).toString());
				}
		return joins.toArray(new String[0]);
	}

	private boolean valuesFound(FK fk, String keyTable, String keyColumn) throws SQLException {
		ArrayList<String> keyValues = new ArrayList<String>();
		try (Statement statement = data.conn.createStatement();
				ResultSet rs = statement.executeQuery("select distinct " + SQLOperations.addDoubleQuoteForOracle(keyColumn) + " from "
						+ SQLOperations.addDoubleQuoteForOracle(data.schemaStringName) + "." + SQLOperations.addDoubleQuoteForOracle(keyTable))) {
			while (rs.next())
				keyValues.add(rs.getString(1));
		}
		data.bf = new BloomFilter(keyValues.size());
		for (String value : keyValues)
			data.bf.add(String.valueOf(value));
		HashMap<String, Integer>[] columnsValues = data.tableColumnsValues.get(fk.FKTableName);
		for (String value : columnsValues[fk.FKColumnId].keySet())
			if (!data.bf.mightContain(value))
				return false;
		return true;
	}

	/**
	 * The joins that reach a table not joined yet, one per table.
	 */
	public static String[] removeConflictingJoins(String[] joins, ArrayList<String> notJoined) {
		ArrayList<String> kept = new ArrayList<String>();
		ArrayList<String> reached = new ArrayList<String>();
		for (String join : joins)
			if (join != null && !join.isEmpty() && notJoined.contains(JoinString.getTable2(join)) && !reached.contains(JoinString.getTable2(join))) {
				reached.add(JoinString.getTable2(join));
				kept.add(join);
			}
		return kept.toArray(new String[0]);
	}

	/**
	 * The joins less empty ones, repeats (also reversed) and any later join from a column that an
	 * earlier one joins already.
	 */
	public static String[] removeConflictingJoins(String[] joins) {
		ArrayList<String> kept = new ArrayList<String>();
		ArrayList<String> columns = new ArrayList<String>();
		for (String join : joins) {
			if (join == null || join.isEmpty() || kept.contains(JoinString.getReverseJoinString(join)))
				continue;
			String column = JoinString.getTable1(join) + "." + JoinString.getColumn1(join);
			if (!columns.contains(column)) {
				columns.add(column);
				kept.add(join);
			}
		}
		return kept.toArray(new String[0]);
	}
}
