package oracle.schema.analysis.queryanalysis;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.schema.analysis.util.SQLOperations;

/**
 * A column of a Table in the schema model. Equality is identity: two objects of the same name are
 * two columns until merged.
 */
public class Column {
	private String name;
	private Table table;
	// known only as a side of a join
	private boolean joinOnly;
	private String type = "";
	private String semanticType;
	private boolean containsNulls;
	private boolean measure;
	private ArrayList<String> aggregates = new ArrayList<String>();
	private ArrayList<Column> joinColumns = new ArrayList<Column>();
	// join texts not yet turned into join columns (Schema.convertJoinStringToJoinColumn)
	private ArrayList<String> joins = new ArrayList<String>();
	private ArrayList<Column> attributeColumns;
	private ArrayList<Column> aliasColumns;
	// query hash to query text, for the queries that read this column
	private HashMap<Integer, String> generatedByQuery = new HashMap<Integer, String>();

	/**
	 * The column is not added to the table; Table.addColumnIfNeeded does that.
	 */
	public Column(String name, Table table, boolean joinOnly) {
		this.name = name;
		this.table = table;
		this.joinOnly = joinOnly;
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

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public boolean isJoinOnly() {
		return joinOnly;
	}

	/**
	 * The database type name, e.g. NUMBER or DATE; "" until Schema.setAllColumnsType finds it.
	 */
	public String getType() {
		return type;
	}

	void setType(String type) {
		this.type = type;
	}

	public String getSemanticType() {
		return semanticType;
	}

	public void setSemanticType(String semanticType) {
		this.semanticType = semanticType;
	}

	public boolean getContainsNulls() {
		return containsNulls;
	}

	public void setContainsNulls(boolean containsNulls) {
		this.containsNulls = containsNulls;
	}

	public void setMeasure(boolean measure) {
		this.measure = measure;
	}

	public void addAggregateIfNeeded(String aggregate) {
		if (!aggregates.contains(aggregate))
			aggregates.add(aggregate);
	}

	public void addJoinIfNeeded(Column column) {
		if (!joinColumns.contains(column))
			joinColumns.add(column);
	}

	public boolean isJoin() {
		return !joinColumns.isEmpty();
	}

	public ArrayList<Column> getJoinColumn() {
		return joinColumns;
	}

	/**
	 * The join texts ("T1.C1=T2.C2") held for this column and not yet converted to join columns.
	 */
	public ArrayList<String> getJoins() {
		return joins;
	}

	/**
	 * True when another column of this table joins the same table as this one, so the two make one
	 * composite join.
	 */
	public boolean isCompositJoin() {
		for (Column joined : joinColumns)
			for (Column other : table.getColumns())
				if (other != this)
					for (Column otherJoined : other.joinColumns)
						if (otherJoined.getTable() == joined.getTable())
							return true;
		return false;
	}

	/**
	 * The first column this one joins, or null when it joins none.
	 */
	public Column getDimColumnIfJoin() {
		return joinColumns.isEmpty() ? null : joinColumns.get(0);
	}

	/**
	 * Null when the column has no attributes.
	 */
	public ArrayList<Column> getAttributeColumns() {
		return attributeColumns;
	}

	public void addAttribute(Column column) {
		if (attributeColumns == null)
			attributeColumns = new ArrayList<Column>();
		if (!attributeColumns.contains(column))
			attributeColumns.add(column);
	}

	/**
	 * Null when the column has no aliases.
	 */
	public ArrayList<Column> getAliasColumns() {
		return aliasColumns;
	}

	public void addAlias(Column column) {
		if (aliasColumns == null)
			aliasColumns = new ArrayList<Column>();
		if (column != this && !aliasColumns.contains(column))
			aliasColumns.add(column);
	}

	public HashMap<Integer, String> getGeneratedByQuery() {
		return generatedByQuery;
	}

	/**
	 * Takes over what another object of the same column holds: joins, attributes, aliases,
	 * aggregates, flags and types.
	 */
	public void merge(Column other) {
		for (Column joined : other.joinColumns)
			addJoinIfNeeded(joined);
		if (other.attributeColumns != null)
			for (Column attribute : other.attributeColumns)
				addAttribute(attribute);
		if (other.aliasColumns != null)
			for (Column alias : other.aliasColumns)
				addAlias(alias);
		for (String aggregate : other.aggregates)
			addAggregateIfNeeded(aggregate);
		containsNulls |= other.containsNulls;
		measure |= other.measure;
		if (semanticType == null)
			semanticType = other.semanticType;
		if (type.isEmpty())
			type = other.type;
		generatedByQuery.putAll(other.generatedByQuery);
	}

	/**
	 * "PROD_ID NUMBER join PRODUCTS.PROD_ID", with the flags, attributes and aliases that apply.
	 */
	@Override
	public String toString() {
		String text = name + " " + type + (measure ? " measure" + aggregates : "") + (containsNulls ? " nulls" : "")
				+ (semanticType == null ? "" : " " + semanticType);
		for (Column joined : joinColumns)
			text += " join " + joined.getTable().getName() + "." + joined.getName();
		if (attributeColumns != null)
			text += " attributes " + names(attributeColumns);
		if (aliasColumns != null)
			text += " aliases " + names(aliasColumns);
		return text;
	}

	static ArrayList<String> names(ArrayList<Column> columns) {
		ArrayList<String> names = new ArrayList<String>();
		for (Column column : columns)
			names.add(column.getName());
		return names;
	}
}
