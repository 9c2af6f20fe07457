/*
 * Plain stand-in of the schema-analysis engine: the cube data of one table, computed from its
 * rows. The per-column arrays run from 1 to nf (index 0 is no column). A fact's generation 0
 * lists its measures, the next generations one dimension's foreign-key column each, then one
 * hierarchy each of its own other columns; a dimension's generation 0 is empty and generation 1
 * is its hierarchy, base level first.
 */
package oracle.schema.analysis.core;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import oracle.schema.analysis.readers.UnifiedReader;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

public class AutoCubeData {
	public enum DimDesignationMode {
		DIM_DESIGNATION_MODE_ATTRIBS_AS_ATTRIBS
	}

	public DimDesignationMode dimDesignationMode;
	public ArrayList<AutoCubeDim> autoCubeDimList = new ArrayList<AutoCubeDim>();
	// per column, each value with the number of rows holding it
	public HashMap<String, Integer>[] columnsValues;
	public boolean supportOAV;
	public AutoCubeBuild autoCubeBuild;
	public ArrayList<String> headerText = new ArrayList<String>();
	public ArrayList<String> colNames = headerText;
	// the level column a column is an attribute, or an alias, of; 0 for none
	public int[] attribute;
	public int[] wasAlias;
	public long[] nulCount;
	public boolean[] measure;
	public long nr;
	public int nf;
	public ArrayList<ArrayList<Integer>> dimGenColumns = new ArrayList<ArrayList<Integer>>();
	public int dimcnt;
	// each dimension's foreign-key column, from 1 to dimcnt
	public int[] dimbase = new int[1];
	AutoCubeDateDim dateDim;
	AutoCubeDim firstDim;
	private int[] types;
	private String tableName;
	private ArrayList<String[]> rows;
	private float accuracy;

	/**
	 * Reads the table's rows; a column determines another when its values go with one value of the
	 * other in at least accuracy of the cases.
	 */
	@SuppressWarnings("unchecked")
	public AutoCubeData(String tableName, UnifiedReader reader, float accuracy) throws SQLException {
		this.tableName = tableName;
		this.accuracy = accuracy;
		rows = reader.getRows();
		headerText.add("");
		headerText.addAll(reader.getColumnNames());
		nf = headerText.size() - 1;
		nr = rows.size();
		types = new int[nf + 1];
		System.arraycopy(reader.getColumnTypes(), 0, types, 1, nf);
		attribute = new int[nf + 1];
		wasAlias = new int[nf + 1];
		nulCount = new long[nf + 1];
		measure = new boolean[nf + 1];
		columnsValues = new HashMap[nf + 1];
		for (int c = 1; c <= nf; c++) {
			columnsValues[c] = new HashMap<String, Integer>();
			for (String[] row : rows)
				if (row[c - 1] == null)
					nulCount[c]++;
				else
					columnsValues[c].merge(row[c - 1], 1, Integer::sum);
		}
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The fact's generations: its measures (the columns marked as measures that are no foreign-key
	 * column), then one dimension per foreign-key column, then hierarchies of the fact's own other
	 * columns, each from the one with most values left, as findHierarchy builds a dimension's.
	 */
	public void generateCubeData(ArrayList<String> fkColumnNames) {
		dimGenColumns = new ArrayList<ArrayList<Integer>>();
		dimGenColumns.add(new ArrayList<Integer>());
		dimbase = new int[nf + 1];
		dimcnt = 0;
		Arrays.fill(attribute, 0);
		Arrays.fill(wasAlias, 0);
		ArrayList<Integer> own = new ArrayList<Integer>();
		for (int c = 1; c <= nf; c++) {
			if (fkColumnNames.contains(headerText.get(c))) {
				measure[c] = false;
				dimbase[++dimcnt] = c;
				dimGenColumns.add(new ArrayList<Integer>(Arrays.asList(c)));
			} else if (measure[c])
				dimGenColumns.get(0).add(c);
			else if (nulCount[c] < nr)
				own.add(c);
		}
		while (!own.isEmpty()) {
			int base = own.get(0);
			for (int c : own)
				if (distinct(c) > distinct(base))
					base = c;
			dimGenColumns.add(hierarchy(new int[] { base }, own));
		}
	}

	/**
	 * A dimension's hierarchy from its key columns, of all its columns.
	 */
	public void findHierarchy(int[] key) {
		ArrayList<Integer> columns = new ArrayList<Integer>();
		for (int c = 1; c <= nf; c++)
			columns.add(c);
		dimGenColumns.add(new ArrayList<Integer>());
		dimGenColumns.add(hierarchy(key, columns));
		if (isTimeExpandColumn(key[0]))
			dateDim = new AutoCubeDateDim(this);
	}

	/**
	 * A hierarchy from the key columns up, of the columns given: each next level is a column that
	 * the level below determines with fewer distinct values; of several, the one that determines
	 * most of the others, then the one with most values. Every other of the columns goes to the
	 * highest level that determines it: as an alias when it determines that level back, else as an
	 * attribute. The levels and the columns so placed are taken out of columns.
	 */
	private ArrayList<Integer> hierarchy(int[] key, ArrayList<Integer> columns) {
		ArrayList<Integer> hierarchy = new ArrayList<Integer>(Arrays.asList(key[0]));
		for (int[] level = key; level != null;) {
			ArrayList<Integer> candidates = new ArrayList<Integer>();
			for (int c : columns)
				if (!hierarchy.contains(c) && nulCount[c] < nr && distinct(c) < distinct(level) && determines(level, c))
					candidates.add(c);
			int next = 0;
			long best = -1;
			for (int c : candidates) {
				long score = 0;
				for (int other : candidates)
					if (other != c && determines(new int[] { c }, other))
						score++;
				score = score * (nr + 1) + distinct(c);
				if (score > best) {
					best = score;
					next = c;
				}
			}
			level = next == 0 ? null : new int[] { next };
			if (next > 0)
				hierarchy.add(next);
		}
		columns.removeAll(hierarchy);
		for (Iterator<Integer> left = columns.iterator(); left.hasNext();) {
			int c = left.next();
			if (nulCount[c] == nr)
				continue;
			for (int l = hierarchy.size() - 1; l >= 0; l--) {
				int[] level = l == 0 ? key : new int[] { hierarchy.get(l) };
				if (determines(level, c)) {
					if (distinct(c) == distinct(level) && distinct(level) == distinct(concat(level, c)))
						wasAlias[c] = hierarchy.get(l);
					else
						attribute[c] = hierarchy.get(l);
					left.remove();
					break;
				}
			}
		}
		return hierarchy;
	}

	/**
	 * Distinct value combinations of the columns, NULL counting as a value.
	 */
	private int distinct(int... columns) {
		HashSet<List<String>> seen = new HashSet<List<String>>();
		for (String[] row : rows) {
			ArrayList<String> values = new ArrayList<String>();
			for (int c : columns)
				values.add(row[c - 1]);
			seen.add(values);
		}
		return seen.size();
	}

	private boolean determines(int[] level, int column) {
		return distinct(concat(level, column)) * accuracy <= distinct(level);
	}

	private static int[] concat(int[] columns, int column) {
		int[] all = Arrays.copyOf(columns, columns.length + 1);
		all[columns.length] = column;
		return all;
	}

	/**
	 * The stand-in reads the table's rows through its reader: it needs no query of its own.
	 */
	public void generateQuery() {
	}

	/**
	 * The stand-in keeps the foreign-key and the other columns as the table has them: nothing to
	 * restructure.
	 */
	public void resturcturEFKCWithNonFKC() {
	}

	/**
	 * A name the header already holds gets its position: a second AMOUNT in column 4 becomes
	 * AMOUNT_4. The cube is built when the table has rows.
	 */
	public void fixDuplicateNames() {
		for (int c = 2; c <= nf; c++)
			if (headerText.subList(1, c).contains(headerText.get(c)))
				headerText.set(c, headerText.get(c) + "_" + c);
		autoCubeBuild = nr == 0 ? null : new AutoCubeBuild(this, new ArrayList<String>());
	}

	public AutoCubeDim findExternalDim(String doubleQuotedTableName) {
		for (AutoCubeDim dim : autoCubeDimList)
			if (SQLOperations.addDoubleQuoteForOracle(dim.getTableName()).equals(SQLOperations.addDoubleQuoteForOracle(doubleQuotedTableName)))
				return dim;
		return null;
	}

	/**
	 * The dimension joined through the column.
	 */
	public AutoCubeDim findExternalDim(int baseColumnId) {
		return findExternalDim(baseColumnId, null);
	}

	/**
	 * The dimension joined through the column by one of the joins (any join when null): the join
	 * starts from this table and names the column, as the dimensions rebuilt for a snowflake hold
	 * no column numbers.
	 */
	public AutoCubeDim findExternalDim(int baseColumnId, ArrayList<String> joins) {
		for (AutoCubeDim dim : autoCubeDimList)
			if (dim.getDimJoin() != null && (joins == null || joins.contains(dim.getDimJoin()))
					&& unquoted(JoinString.getTable1(dim.getDimJoin())).equals(unquoted(tableName)))
				for (String column : JoinString.getColumn1s(dim.getDimJoin()))
					if (unquoted(column).equals(headerText.get(baseColumnId)))
						return dim;
		return null;
	}

	private static String unquoted(String name) {
		return SQLOperations.removeDoubleQuoteForPrepareStatement(name);
	}

	public String getDimensionColName(int column) {
		return headerText.get(column);
	}

	/**
	 * The table of the dimension joined through the column, else the column's name.
	 */
	public String getDimensionName(int column) {
		AutoCubeDim dim = findExternalDim(column);
		return dim == null ? headerText.get(column) : dim.getDimName();
	}

	/**
	 * True for a DATE or TIMESTAMP column.
	 */
	public boolean isTimeExpandColumn(int column) {
		return types[column] == Types.DATE || types[column] == Types.TIMESTAMP || types[column] == Types.TIMESTAMP_WITH_TIMEZONE;
	}

	public boolean isColumnWithNulls(String columnName) {
		int c = headerText.indexOf(columnName);
		return c > 0 && nulCount[c] > 0;
	}

	/**
	 * "SALES: 12 rows", then a line for the measures, the dimension columns or the hierarchy, the
	 * aliases and attributes.
	 */
	String describe() {
		String text = tableName + ": " + nr + " rows\n";
		for (int g = 0; g < dimGenColumns.size(); g++)
			if (!dimGenColumns.get(g).isEmpty())
				text += (g == 0 ? "  measures: " : g <= dimcnt ? "  dimension column: " : "  hierarchy: ")
						+ names(dimGenColumns.get(g), g > dimcnt ? " > " : ", ") + "\n";
		for (int c = 1; c <= nf; c++) {
			if (wasAlias[c] > 0)
				text += "  alias of " + headerText.get(wasAlias[c]) + ": " + headerText.get(c) + "\n";
			if (attribute[c] > 0)
				text += "  attribute of " + headerText.get(attribute[c]) + ": " + headerText.get(c) + "\n";
		}
		return text;
	}

	private String names(ArrayList<Integer> columns, String separator) {
		String text = "";
		for (int c : columns)
			text += (text.isEmpty() ? "" : separator) + headerText.get(c);
		return text;
	}
}
