package oracle.schema.analysis.queryanalysis;

import java.util.ArrayList;

/**
 * Walks a table and the tables it joins, and gives their hierarchies as column chains, base
 * column first. A hierarchy whose top column joins a table not yet walked goes on into that
 * table's hierarchies from the joined column, so a snowflake gives one chain across its tables.
 */
public class TraverseHierarchies {

	public static ArrayList<ArrayList<Column>> traverseTableAndGetHierarchies(Table table) {
		return table == null ? new ArrayList<ArrayList<Column>>() : table.getSnowFlakeHierarchies(new ArrayList<Table>());
	}

	static void traverse(Table table, ArrayList<Table> walked, ArrayList<ArrayList<Column>> chains) {
		if (walked.contains(table))
			return;
		walked.add(table);
		for (ArrayList<Column> hierarchy : table.getHierarchies())
			extend(new ArrayList<Column>(hierarchy), walked, chains);
		followJoins(table, walked, chains);
	}

	private static void followJoins(Table table, ArrayList<Table> walked, ArrayList<ArrayList<Column>> chains) {
		for (Column column : table.getColumns())
			for (Column joined : column.getJoinColumn())
				traverse(joined.getTable(), walked, chains);
	}

	/**
	 * PRODUCTS [PROD_ID, SUBCAT_ID] with SUBCAT_ID joining SUBCATEGORIES [SUBCAT_ID, CAT_ID] gives
	 * [PRODUCTS.PROD_ID, SUBCATEGORIES.SUBCAT_ID, SUBCATEGORIES.CAT_ID].
	 */
	private static void extend(ArrayList<Column> chain, ArrayList<Table> walked, ArrayList<ArrayList<Column>> chains) {
		Column top = chain.get(chain.size() - 1);
		for (Column joined : top.getJoinColumn()) {
			Table next = joined.getTable();
			if (walked.contains(next))
				continue;
			ArrayList<ArrayList<Column>> longer = new ArrayList<ArrayList<Column>>();
			for (ArrayList<Column> hierarchy : next.getHierarchies()) {
				int from = hierarchy.indexOf(joined);
				if (from >= 0) {
					ArrayList<Column> longerChain = new ArrayList<Column>(chain.subList(0, chain.size() - 1));
					longerChain.addAll(hierarchy.subList(from, hierarchy.size()));
					longer.add(longerChain);
				}
			}
			if (longer.isEmpty())
				continue;
			walked.add(next);
			for (ArrayList<Column> longerChain : longer)
				extend(longerChain, walked, chains);
			followJoins(next, walked, chains);
			return;
		}
		chains.add(chain);
	}
}
