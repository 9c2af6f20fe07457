package oracle.schema.analysis.queryanalysis;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws schemas as Graphviz dot text: one cluster per schema, a box per table (facts in bold) and
 * an edge per pair of joined tables, labelled with the join.
 */
public class SchemaToDot {

	public static String toDot(HashMap<String, Schema> schemas) {
		String dot = "digraph schema {\n\tnode [shape=box];\n";
		for (Schema schema : schemas.values()) {
			dot += "\tsubgraph " + quote("cluster_" + schema.getName()) + " {\n\t\tlabel=" + quote(schema.getName()) + ";\n";
			for (Table table : schema.getTables())
				dot += "\t\t" + id(schema, table) + " [label=" + quote(table.getName()) + (table.isFact() ? ", style=bold" : "")
						+ "];\n";
			dot += "\t}\n";
			ArrayList<Table> drawn = new ArrayList<Table>();
			for (Table table : schema.getTables()) {
				drawn.add(table);
				for (Table joined : schema.getJoinedTables(table))
					if (!drawn.contains(joined))
						dot += "\t" + id(schema, table) + " -> " + id(schema, joined) + " [label="
								+ quote(schema.getJoinString(table, joined)) + "];\n";
			}
		}
		return dot + "}\n";
	}

	private static String id(Schema schema, Table table) {
		return quote(schema.getName() + "." + table.getName());
	}

	private static String quote(String text) {
		return "\"" + String.valueOf(text).replace("\"", "\\\"") + "\"";
	}
}
