package oracle.analysis.relational;

/**
 * A hierarchy name and one of its level names.
 */
public class HierAndLevel {
	public String hierName;
	public String levelName;

	public HierAndLevel(String hierName, String levelName) {
		this.hierName = hierName;
		this.levelName = levelName;
	}
}
