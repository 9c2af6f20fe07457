package oracle.schema.analysis.util;

import oracle.schema.analysis.queryanalysis.MiscUtil;

/**
 * A join as text, "T1.C1=T2.C2"; a composite join joins its parts with " and ":
 * "T1.A=T2.X and T1.B=T2.Y". The static getters read part 0 unless a part is given.
 */
public class JoinString {
	private static final String AND = " and ";

	private String table1;
	private String table2;
	private String column1;
	private String column2;

	public JoinString(String table1, String table2, String column1, String column2) {
		this.table1 = table1;
		this.table2 = table2;
		this.column1 = column1;
		this.column2 = column2;
	}

	@Override
	public String toString() {
		return table1 + "." + column1 + "=" + table2 + "." + column2;
	}

	public static boolean isCompositeJoin(String join) {
		return join.contains(AND);
	}

	/**
	 * "T1.C1=T2.C2" gives "T2.C2=T1.C1"; each part of a composite join is reversed in place.
	 */
	public static String getReverseJoinString(String join) {
		String reverse = "";
		for (int part = 0; part < join.split(AND).length; part++)
			reverse += (part == 0 ? "" : AND) + new JoinString(getTable2(join, part), getTable1(join, part),
					getColumn2(join, part), getColumn1(join, part));
		return reverse;
	}

	/**
	 * The first-side column of each part.
	 */
	public static String[] getColumn1s(String join) {
		String[] columns = new String[join.split(AND).length];
		for (int part = 0; part < columns.length; part++)
			columns[part] = getColumn1(join, part);
		return columns;
	}

	public static String getTable1(String join) {
		return getTable1(join, 0);
	}

	public static String getColumn1(String join) {
		return getColumn1(join, 0);
	}

	public static String getTable2(String join) {
		return getTable2(join, 0);
	}

	public static String getColumn2(String join) {
		return getColumn2(join, 0);
	}

	public static String getTable1(String join, int part) {
		return element(join, part, true, false);
	}

	public static String getColumn1(String join, int part) {
		return element(join, part, true, true);
	}

	public static String getTable2(String join, int part) {
		return element(join, part, false, false);
	}

	public static String getColumn2(String join, int part) {
		return element(join, part, false, true);
	}

	/**
	 * Splits "T.C" at its last dot outside double quotes, so "S.T.C" gives table "S.T".
	 */
	private static String element(String join, int part, boolean firstSide, boolean column) {
		String text = join.split(AND)[part];
		int equals = MiscUtil.indexOf(0, text, "=");
		String tableColumn = (firstSide ? text.substring(0, equals) : text.substring(equals + 1)).trim();
		int dot = -1;
		for (int next; (next = MiscUtil.indexOf(dot + 1, tableColumn, ".")) >= 0;)
			dot = next;
		return column ? tableColumn.substring(dot + 1) : tableColumn.substring(0, dot);
	}
}
