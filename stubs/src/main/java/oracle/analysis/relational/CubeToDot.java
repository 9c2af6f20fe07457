/*
 * Plain stand-in of the schema-analysis engine: draws a cube as Graphviz dot text (the fact with
 * its measures, each dimension with its levels, the joins), writes it to a file in the folder the
 * setting dotFolder gives (default: the temporary folder) and opens it where a desktop exists.
 */
package oracle.analysis.relational;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import oracle.schema.analysis.core.AutoCubeData;
import oracle.schema.analysis.core.AutoCubeDim;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.util.GlobalEnv;
import oracle.schema.analysis.util.JoinString;

public class CubeToDot {
	public static int plsqlErrors;
	private String dot;

	public CubeToDot(AutoCubeData fact, SchemaBrowseData data, ArrayList<String> joins) {
		dot = "digraph " + quote(data.getProjectName()) + " {\n\tnode [shape=box];\n";
		if (plsqlErrors > 0)
			dot += "\tlabel=" + quote("PL/SQL errors: " + plsqlErrors) + ";\n";
		dot += "\t" + quote(fact.getTableName()) + " [label=" + quote(fact.getTableName() + "\\n" + names(fact.headerText, fact.dimGenColumns.get(0), ", "))
				+ ", style=bold];\n";
		for (AutoCubeDim dim : fact.autoCubeDimList)
			for (int g = 1; g < dim.dimGenColumns.size(); g++)
				dot += "\t" + quote(dim.getDimName()) + " [label=" + quote(dim.getDimName() + "\\n" + names(dim.headerText, dim.dimGenColumns.get(g), " > ")) + "];\n";
		for (String join : joins)
			dot += "\t" + quote(JoinString.getTable1(join)) + " -> " + quote(JoinString.getTable2(join)) + " [label=" + quote(join) + "];\n";
		dot += "}\n";
	}

	@Override
	public String toString() {
		return dot;
	}

	private static String names(ArrayList<String> headerText, ArrayList<Integer> columns, String separator) {
		String text = "";
		for (int c : columns)
			text += (text.isEmpty() ? "" : separator) + headerText.get(c);
		return text;
	}

	private static String quote(String text) {
		return "\"" + String.valueOf(text).replace("\"", "\\\"") + "\"";
	}

	public static void displayInfoStatistics(SchemaBrowseData data) {
		AnalysisLogger.log("Rows per table: " + data.rowCounts + "; distinct values per fact column: " + data.factDistinctCounts);
	}

	/**
	 * Writes the text to PROJECT.dot in the dotFolder folder.
	 */
	public static void toUserFile(SchemaBrowseData data, String text) {
		try {
			Path folder = Files.createDirectories(Paths.get(GlobalEnv.getString("dotFolder", System.getProperty("java.io.tmpdir"))));
			Files.writeString(folder.resolve(String.valueOf(data.getProjectName()).replaceAll("\\W", "_") + ".dot"), text);
		} catch (IOException e) {
			AnalysisLogger.logError("Could not write the dot file: " + e.getMessage());
		}
	}

	/**
	 * Opens the text as a dot file with the desktop's program for it; does nothing without a
	 * desktop.
	 */
	public static void displyInBrowser(String text) {
		if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			return;
		try {
			Path file = Files.createTempFile("cube", ".dot");
			Files.writeString(file, text);
			Desktop.getDesktop().open(file.toFile());
		} catch (IOException e) {
			AnalysisLogger.logError("Could not open the dot file: " + e.getMessage());
		}
	}
}
