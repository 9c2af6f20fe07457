/*
 * Plain stand-in of the schema-analysis engine: one dimension of a fact, the cube data of the
 * table a join reaches.
 */
package oracle.schema.analysis.core;

import java.util.ArrayList;

import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

public class AutoCubeDim {
	public ArrayList<String> headerText;
	public ArrayList<String> colNames;
	public int[] attribute;
	public int[] wasAlias;
	public long[] nulCount;
	public long nr;
	public ArrayList<ArrayList<Integer>> dimGenColumns;
	// the fact's columns of the join
	public int[] FKColumnNumber;
	public String dimName;
	public String essbaseTopDimensionMemberName;
	private AutoCubeData autoCubeData;
	private String tableName;
	private String dimJoin;
	private boolean duplicateDim;

	public AutoCubeDim() {
	}

	/**
	 * The dimension dimJoin reaches, over the cube data of its table; a second join to the same
	 * table makes a duplicate dimension.
	 */
	public AutoCubeDim(AutoCubeData autoCubeData, String dimJoin, int[] fkColIds, String query) {
		this.autoCubeData = autoCubeData;
		headerText = colNames = autoCubeData.headerText;
		attribute = autoCubeData.attribute;
		wasAlias = autoCubeData.wasAlias;
		nulCount = autoCubeData.nulCount;
		nr = autoCubeData.nr;
		dimGenColumns = autoCubeData.dimGenColumns;
		tableName = autoCubeData.getTableName();
		dimName = SQLOperations.removeDoubleQuoteForPrepareStatement(tableName);
		this.dimJoin = dimJoin;
		FKColumnNumber = fkColIds;
		if (autoCubeData.firstDim == null)
			autoCubeData.firstDim = this;
		duplicateDim = !dimJoin.equals(autoCubeData.firstDim.dimJoin);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDimName() {
		return dimName;
	}

	public String getDimJoin() {
		return dimJoin;
	}

	public int[] getFKColumnNumber() {
		return FKColumnNumber;
	}

	public ArrayList<ArrayList<Integer>> getDimGenColumns() {
		return dimGenColumns;
	}

	public boolean isDuplicateDim() {
		return duplicateDim;
	}

	public boolean isCompositeJoin() {
		return dimJoin != null && JoinString.isCompositeJoin(dimJoin);
	}

	/**
	 * Null unless the dimension's key is a date.
	 */
	public AutoCubeDateDim getAutoCubeDateDim() {
		return autoCubeData == null ? null : autoCubeData.dateDim;
	}

	public String getStringOAVTypeOfDateDimColumn(int headerIndex) {
		return getAutoCubeDateDim() == null ? null : getAutoCubeDateDim().getLevelType(headerIndex);
	}

	public boolean isColumnWithNulls(String columnName) {
		return autoCubeData.isColumnWithNulls(columnName);
	}

	String describe() {
		return "dimension " + dimName + (duplicateDim ? " (duplicate)" : "") + " by " + dimJoin + "\n" + autoCubeData.describe();
	}
}
