/*
 * Plain stand-in of the schema-analysis engine: the analysis of the dimension table a join
 * reaches: its hierarchy, attributes and aliases from its rows. It runs in start(), which has
 * finished when it returns, so join() has nothing to wait for.
 */
package oracle.analysis.relational;

import java.sql.SQLException;
import java.util.ArrayList;

import oracle.analysis.jdbc.JdbcReader;
import oracle.schema.analysis.core.AutoCubeBuild;
import oracle.schema.analysis.core.AutoCubeData;
import oracle.schema.analysis.readers.UnifiedReader;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

public class ParallelDimAnalysis {
	// true when the table is empty, or larger than the fact allows (factDimRatio)
	public boolean skip;
	public boolean wasCopied;
	public String dimTable;
	public AutoCubeBuild autoCubeBuild;
	public String relations = "";
	public String dimJoin;
	private SchemaBrowseData data;
	private ArrayList<String> snowFlakeJoinStrings = new ArrayList<String>();

	public ParallelDimAnalysis(String dimJoin, String mode, SchemaBrowseData data) {
		this.dimJoin = dimJoin;
		this.data = data;
	}

	/**
	 * The stand-in shows no progress.
	 */
	public void setProgressIndicatorName(String progressIndicatorName) {
	}

	public void start() throws SQLException {
		dimTable = JoinString.getTable2(dimJoin);
		String query = "select * from " + SQLOperations.addDoubleQuoteForOracle(data.schemaStringName) + "."
				+ SQLOperations.addDoubleQuoteForOracle(dimTable);
		data.cleanQuery.put(dimTable, query);
		UnifiedReader reader = new UnifiedReader(new JdbcReader(query, data.conn, null));
		long rows = reader.getRowCount();
		data.rowCounts.put(dimTable, rows);
		skip = rows == 0 || data.factDimRatio > 0 && rows > data.factRows() * data.factDimRatio && rows > data.dimAlwaysAllowedRows;
		if (skip)
			return;
		AutoCubeData cube = new AutoCubeData(dimTable, reader, data.accuracy);
		int[] key = new int[JoinString.getColumn1s(dimJoin).length];
		for (int part = 0; part < key.length; part++)
			key[part] = cube.headerText.indexOf(SQLOperations.removeDoubleQuoteForPrepareStatement(JoinString.getColumn2(dimJoin, part)));
		cube.findHierarchy(key);
		ArrayList<String> fkNames = new ArrayList<String>();
		for (ArrayList<String[]> fk : SchemaBrowse.importedKeys(data, dimTable))
			if (fk.size() == 1)
				fkNames.add(fk.get(0)[0]);
		autoCubeBuild = cube.autoCubeBuild = new AutoCubeBuild(cube, fkNames);
		relations = autoCubeBuild.printCube(false);
	}

	public void join() {
	}

	public AutoCubeBuild getAutoCubeBuild() {
		return autoCubeBuild;
	}

	/**
	 * The stand-in analyses dimensions without PL/SQL.
	 */
	public int getPlqsqlErrCount() {
		return 0;
	}

	public void setSnowFlakeJoinStrings(ArrayList<String> snowFlakeJoinStrings) {
		this.snowFlakeJoinStrings = snowFlakeJoinStrings;
	}

	public ArrayList<String> getSnowFlakeJoinStrings() {
		return snowFlakeJoinStrings;
	}
}
