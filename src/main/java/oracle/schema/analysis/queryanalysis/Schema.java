package oracle.schema.analysis.queryanalysis;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

/**
 * The schema model an analysis fills: its tables, which of them are facts, and through their
 * columns the joins, hierarchies, attributes, aliases and measures.
 */
public class Schema {
	public DBInfo dbInfo;
	private String name;
	private ArrayList<Table> tables = new ArrayList<Table>();
	// kept by fillSuggestedFact for setAllColumnsType
	private Connection conn;
	private String suggestedFact;

	public Schema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name as SQL writes it, double-quoted.
	 */
	public String getValidName() {
		return SQLOperations.addDoubleQuoteForOracle(name);
	}

	public void setdbInfo(DBInfo dbInfo) {
		this.dbInfo = dbInfo;
	}

	public ArrayList<Table> getTables() {
		return tables;
	}

	/**
	 * Names are compared without their double quotes; null when the schema has no such table.
	 */
	public Table getTable(String tableName) {
		String name = SQLOperations.removeDoubleQuoteForPrepareStatement(tableName);
		for (Table table : tables)
			if (SQLOperations.removeDoubleQuoteForPrepareStatement(table.getName()).equals(name))
				return table;
		return null;
	}

	/**
	 * Returns the table of that name the schema holds, adding the given one when there is none.
	 */
	public Table addTableIfNeeded(Table table) {
		Table held = getTable(table.getName());
		if (held != null)
			return held;
		tables.add(table);
		return table;
	}

	/**
	 * Marks the table as a fact of this schema; a null table (not in the schema yet) is left out.
	 */
	public void addFactTable(Table table) {
		if (table == null)
			return;
		addTableIfNeeded(table).setFact(true);
	}

	public ArrayList<Table> getFactTables() {
		ArrayList<Table> facts = new ArrayList<Table>();
		for (Table table : tables)
			if (table.isFact())
				facts.add(table);
		return facts;
	}

	public ArrayList<Table> getDimTables() {
		ArrayList<Table> dims = new ArrayList<Table>();
		for (Table table : tables)
			if (!table.isFact())
				dims.add(table);
		return dims;
	}

	/**
	 * The tables the fact joins directly.
	 */
	public ArrayList<Table> getStarTables(String fact) {
		return getJoinedTables(getTable(fact));
	}

	/**
	 * One join text per table the fact joins, fact side first: "SALES.PROD_ID=PRODUCTS.PROD_ID".
	 */
	public String[] getStarJoins(String fact) {
		return getJoins(fact, false);
	}

	/**
	 * The star joins, then level by level the joins from the tables reached to tables not yet
	 * reached, nearer side first.
	 */
	public String[] getSnowJoins(String fact) {
		return getJoins(fact, true);
	}

	private String[] getJoins(String fact, boolean snowFlake) {
		ArrayList<String> joins = new ArrayList<String>();
		ArrayList<Table> reached = new ArrayList<Table>();
		if (getTable(fact) != null)
			reached.add(getTable(fact));
		for (int i = 0; i < reached.size() && (snowFlake || i == 0); i++)
			for (Table joined : getJoinedTables(reached.get(i)))
				if (!reached.contains(joined)) {
					reached.add(joined);
					joins.add(getJoinString(reached.get(i), joined));
				}
		return joins.toArray(new String[joins.size()]);
	}

	/**
	 * The other tables the table's columns join, in column order.
	 */
	ArrayList<Table> getJoinedTables(Table table) {
		ArrayList<Table> joinedTables = new ArrayList<Table>();
		if (table != null)
			for (Column column : table.getColumns())
				for (Column joined : column.getJoinColumn())
					if (joined.getTable() != table && !joinedTables.contains(joined.getTable()))
						joinedTables.add(joined.getTable());
		return joinedTables;
	}

	/**
	 * The join text from one table to another; the column pairs of a composite join are joined by
	 * " and ".
	 */
	String getJoinString(Table from, Table to) {
		String join = "";
		for (Column column : from.getColumns())
			for (Column joined : column.getJoinColumn())
				if (joined.getTable() == to)
					join += (join.isEmpty() ? "" : " and ")
							+ new JoinString(from.getName(), to.getName(), column.getName(), joined.getName());
		return join;
	}

	/**
	 * Turns the join texts the columns hold into join columns, both ways. A table or column a text
	 * names and the schema lacks is added, the column as known only from the join.
	 */
	public void convertJoinStringToJoinColumn() {
		for (Table table : new ArrayList<Table>(tables))
			for (Column column : new ArrayList<Column>(table.getColumns())) {
				for (String join : column.getJoins())
					for (int part = 0; part < JoinString.getColumn1s(join).length; part++) {
						Column column1 = getJoinColumn(JoinString.getTable1(join, part), JoinString.getColumn1(join, part));
						Column column2 = getJoinColumn(JoinString.getTable2(join, part), JoinString.getColumn2(join, part));
						column1.addJoinIfNeeded(column2);
						column2.addJoinIfNeeded(column1);
					}
				column.getJoins().clear();
			}
	}

	private Column getJoinColumn(String tableName, String columnName) {
		Table table = getTable(tableName);
		if (table == null)
			table = new Table(tableName, this);
		Column column = table.getColumn(columnName);
		return column != null ? column : table.addColumnIfNeeded(new Column(columnName, table, true));
	}

	/**
	 * Counts the rows of the schema's tables and suggests the largest as the fact. The connection
	 * is kept for setAllColumnsType.
	 */
	public void fillSuggestedFact(Connection conn) {
		this.conn = conn;
		long mostRows = -1;
		for (Table table : tables) {
			String query = "select count(*) from " + (name == null ? "" : getValidName() + ".")
					+ SQLOperations.addDoubleQuoteForOracle(table.getName());
			try (Statement statement = conn.createStatement(); ResultSet rs = statement.executeQuery(query)) {
				if (rs.next() && rs.getLong(1) > mostRows) {
					mostRows = rs.getLong(1);
					suggestedFact = table.getName();
				}
			} catch (SQLException e) {
				AnalysisLogger.log("Could not count " + table.getName() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Sets each column's database type from the metadata of the connection fillSuggestedFact kept;
	 * without one the types stay unknown.
	 */
	public void setAllColumnsType() {
		if (conn == null)
			return;
		try {
			DatabaseMetaData dbMetaData = conn.getMetaData();
			for (Table table : tables)
				try (ResultSet rs = dbMetaData.getColumns(null, SQLOperations.removeDoubleQuoteForPrepareStatement(name),
						SQLOperations.removeDoubleQuoteForPrepareStatement(table.getName()), null)) {
					while (rs.next()) {
						Column column = table.getColumn(rs.getString("COLUMN_NAME"));
						if (column != null)
							column.setType(rs.getString("TYPE_NAME"));
					}
				}
		} catch (SQLException e) {
			AnalysisLogger.logError("Could not read the column types of " + name + ": " + e.getMessage());
		}
	}

	/**
	 * Each fact table with the other tables in braces: "SALES{PRODUCTS,TIMES}"; "SALES{}" is a fact
	 * alone and "" a schema with no fact.
	 */
	public String getConstructionString() {
		String dims = "";
		for (Table dim : getDimTables())
			dims += (dims.isEmpty() ? "" : ",") + dim.getName();
		String text = "";
		for (Table fact : getFactTables())
			text += (text.isEmpty() ? "" : ",") + fact.getName() + "{" + dims + "}";
		return text;
	}

	@Override
	public String toString() {
		String text = "Schema " + name + (dbInfo == null ? "" : " (" + dbInfo + ")")
				+ (suggestedFact == null ? "" : ", suggested fact " + suggestedFact) + "\n";
		for (Table table : tables)
			text += table;
		return text;
	}
}
