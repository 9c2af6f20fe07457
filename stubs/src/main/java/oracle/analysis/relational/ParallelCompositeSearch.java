/*
 * Plain stand-in of the schema-analysis engine: the search for a composite key, here one foreign
 * key of several columns as the database defines it.
 */
package oracle.analysis.relational;

public class ParallelCompositeSearch {
	private String compositeJoin;

	ParallelCompositeSearch(String compositeJoin) {
		this.compositeJoin = compositeJoin;
	}

	/**
	 * The key's join, its column pairs joined by " and ".
	 */
	public String getBestCompositeKey() {
		return compositeJoin;
	}
}
