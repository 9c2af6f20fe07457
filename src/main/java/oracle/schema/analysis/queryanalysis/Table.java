package oracle.schema.analysis.queryanalysis;

import java.util.ArrayList;

import oracle.schema.analysis.util.SQLOperations;

/**
 * A table of a Schema: its columns, whether it is a fact or time dimension, and its hierarchies,
 * each a list of columns from the base level up.
 */
public class Table {
	private String name;
	private Schema schema;
	private boolean fact;
	private boolean timeDim;
	private ArrayList<Column> columns = new ArrayList<Column>();
	private ArrayList<ArrayList<Column>> hierarchies = new ArrayList<ArrayList<Column>>();

	/**
	 * Registers the table in its schema, unless the schema already holds a table of that name.
	 */
	public Table(String name, Schema schema) {
		this.name = name;
		this.schema = schema;
		schema.addTableIfNeeded(this);
	}

	public String getName() {
		return name;
	}

	public Schema getSchema() {
		return schema;
	}

	public boolean isFact() {
		return fact;
	}

	public void setFact(boolean fact) {
		this.fact = fact;
	}

	public boolean isTimeDim() {
		return timeDim;
	}

	public void setIsTimeDim(boolean timeDim) {
		this.timeDim = timeDim;
	}

	public ArrayList<Column> getColumns() {
		return columns;
	}

	/**
	 * Names are compared without their double quotes; null when the table has no such column.
	 */
	public Column getColumn(String columnName) {
		String name = SQLOperations.removeDoubleQuoteForPrepareStatement(columnName);
		for (Column column : columns)
			if (SQLOperations.removeDoubleQuoteForPrepareStatement(column.getName()).equals(name))
				return column;
		return null;
	}

	/**
	 * Returns the column of that name the table holds, adding the given one when there is none.
	 */
	public Column addColumnIfNeeded(Column column) {
		Column held = getColumn(column.getName());
		if (held != null)
			return held;
		columns.add(column);
		return column;
	}

	public ArrayList<Column> getJoinColumnList() {
		ArrayList<Column> joinColumns = new ArrayList<Column>();
		for (Column column : columns)
			if (column.isJoin())
				joinColumns.add(column);
		return joinColumns;
	}

	public ArrayList<ArrayList<Column>> getHierarchies() {
		return hierarchies;
	}

	public void addHier(ArrayList<Column> hierarchy) {
		hierarchies.add(hierarchy);
	}

	public boolean isInHierarchies(Column column) {
		for (ArrayList<Column> hierarchy : hierarchies)
			if (hierarchy.contains(column))
				return true;
		return false;
	}

	/**
	 * The hierarchies reached from this table as TraverseHierarchies walks them, leaving out the
	 * tables already in tables; the tables walked are added to it.
	 */
	public ArrayList<ArrayList<Column>> getSnowFlakeHierarchies(ArrayList<Table> tables) {
		ArrayList<ArrayList<Column>> hierarchies = new ArrayList<ArrayList<Column>>();
		TraverseHierarchies.traverse(this, tables, hierarchies);
		return hierarchies;
	}

	@Override
	public String toString() {
		String text = " table " + name + (fact ? " (fact)" : "") + (timeDim ? " (time)" : "") + "\n";
		for (Column column : columns)
			text += "   " + column + "\n";
		for (ArrayList<Column> hierarchy : hierarchies)
			text += "   hierarchy " + Column.names(hierarchy) + "\n";
		return text;
	}
}
