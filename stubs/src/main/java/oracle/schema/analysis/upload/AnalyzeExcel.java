/*
 * Plain stand-in of the schema-analysis engine: the relations of a fact table's columns, as text
 * for a document.
 */
package oracle.schema.analysis.upload;

import oracle.schema.analysis.core.AutoCubeBuild;
import oracle.schema.analysis.core.AutoCubeData;
import oracle.schema.analysis.core.AutoCubeDim;

public class AnalyzeExcel {

	/**
	 * One line a column: "AMOUNT: measure", "PROD_ID: joins PRODUCTS" or "NOTE: column".
	 */
	public String allRelationships(AutoCubeBuild autoCubeBuild) {
		AutoCubeData data = autoCubeBuild.autoCubeData;
		String text = "";
		for (int c = 1; c <= data.nf; c++) {
			AutoCubeDim dim = data.findExternalDim(c);
			text += data.headerText.get(c) + ": " + (data.measure[c] ? "measure" : dim != null ? "joins " + dim.getDimName() : "column") + "\n";
		}
		return text;
	}
}
