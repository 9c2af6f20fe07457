package oracle.analysis.relational;

import java.util.ArrayList;

/**
 * A foreign-key column found by the analysis: its table, its name and its position among the
 * table's columns.
 */
public class FK {
	public String FKTableName;
	public String FKColumnName;
	public int FKColumnId;
	// true when the join was found by the analysis, not given in the list it started from
	public boolean wasNotInOriginalList;
	private ArrayList<String> alternateList = new ArrayList<String>();

	/**
	 * Other keys the referenced key has, each as "column.table".
	 */
	public ArrayList<String> getAlternateList() {
		return alternateList;
	}
}
