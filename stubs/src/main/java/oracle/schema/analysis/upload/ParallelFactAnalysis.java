/*
 * Plain stand-in of the schema-analysis engine: the analysis of a fact table's rows. It runs in
 * start(), which has finished when it returns.
 */
package oracle.schema.analysis.upload;

import java.sql.SQLException;
import java.util.ArrayList;

import oracle.schema.analysis.core.AutoCubeBuild;
import oracle.schema.analysis.core.AutoCubeData;
import oracle.schema.analysis.core.PLSQLAVPackage;
import oracle.schema.analysis.core.TableFormatScanner;
import oracle.schema.analysis.readers.UnifiedReader;

public class ParallelFactAnalysis {
	public long factTableRowCount;
	public AutoCubeData autoCubeData;
	public AutoCubeBuild autoCubeBuild;
	public AnalyzeExcel analyzeExcel = new AnalyzeExcel();
	private UnifiedReader reader;
	private TableFormatScanner scanner;
	private String factTable;
	private float accuracy;

	public ParallelFactAnalysis(UnifiedReader reader, TableFormatScanner scanner, String factTable, String mode,
			boolean denormalizedMode, PLSQLAVPackage pLSQLAVPackage) {
		this.reader = reader;
		this.scanner = scanner;
		this.factTable = factTable;
	}

	/**
	 * The dimension tables' size rules are applied by their analysis (SchemaBrowse's data).
	 */
	public void setFactDimRatio(float factDimRatio) {
	}

	public void setDimAlwaysAllowedRows(int dimAlwaysAllowedRows) {
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getFactTable() {
		return factTable;
	}

	/**
	 * Reads the fact's columns, rows and null counts; its measures are its numeric columns, until
	 * generateCubeData takes out the foreign-key columns.
	 */
	public void start() throws SQLException {
		autoCubeData = new AutoCubeData(factTable, reader, accuracy);
		for (int c = 1; c <= autoCubeData.nf; c++)
			autoCubeData.measure[c] = scanner.isNumeric(c - 1);
		autoCubeData.generateCubeData(new ArrayList<String>());
		autoCubeBuild = new AutoCubeBuild(autoCubeData, new ArrayList<String>());
	}
}
