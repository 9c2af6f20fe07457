/*
 * Plain stand-in of the schema-analysis engine: reads the tables and joins of a JSON-relational
 * duality view's DDL. Each "FROM table [alias]" is a table, the more deeply nested ones added
 * later; each "alias.column = alias.column" is a join.
 */
package oracle.schema.analysis.queryanalysis;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

public class NestedSqlJson {
	private static final String NAME = "[\\w$#\"]+";
	private static final Pattern FROM = Pattern
			.compile("(?i)\\bfrom\\s+((?:" + NAME + "\\.)?(" + NAME + "))(?:\\s+(?!with\\b|where\\b)(" + NAME + "))?");
	private static final Pattern JOIN = Pattern.compile("(" + NAME + ")\\.(" + NAME + ")\\s*=\\s*(" + NAME + ")\\.(" + NAME + ")");
	private Connection conn;
	private ArrayList<String> tables = new ArrayList<String>();
	private HashMap<String, String> aliases = new HashMap<String, String>();
	private ArrayList<String[]> joins = new ArrayList<String[]>();

	public NestedSqlJson(Connection conn) {
		this.conn = conn;
	}

	public void setListFromNestSqlJsonString(String ddl) {
		if (ddl == null)
			return;
		ArrayList<Integer> depths = new ArrayList<Integer>();
		for (Matcher from = FROM.matcher(ddl); from.find();) {
			int depth = 0;
			for (char ch : ddl.substring(0, from.start()).toCharArray())
				depth += ch == '(' || ch == '[' ? 1 : ch == ')' || ch == ']' ? -1 : 0;
			int at = 0;
			while (at < depths.size() && depths.get(at) <= depth)
				at++;
			depths.add(at, depth);
			String table = SQLOperations.removeDoubleQuoteForPrepareStatement(from.group(2));
			tables.add(at, table);
			aliases.put(from.group(3) == null ? from.group(2) : from.group(3), table);
		}
		for (Matcher join = JOIN.matcher(ddl); join.find();)
			joins.add(new String[] { join.group(1), join.group(2), join.group(3), join.group(4) });
	}

	/**
	 * The most deeply nested table, or null when the DDL names none.
	 */
	public String getLastTableAdded() {
		return tables.isEmpty() ? null : tables.get(tables.size() - 1);
	}

	/**
	 * The view's tables with their columns, and its joins.
	 */
	public Schema toSchema(String user) {
		Schema schema = new Schema(user);
		for (String name : tables) {
			Table table = new Table(name, schema);
			for (String column : SQLOperations.getTableColumnNames(conn, name))
				table.addColumnIfNeeded(new Column(column, table, false));
		}
		for (String[] join : joins) {
			Table table = schema.getTable(String.valueOf(aliases.get(join[0])));
			if (table != null && aliases.containsKey(join[2]))
				table.addColumnIfNeeded(new Column(join[1], table, false)).getJoins()
						.add(new JoinString(table.getName(), aliases.get(join[2]), join[1], join[3]).toString());
		}
		schema.convertJoinStringToJoinColumn();
		return schema;
	}
}
