/*
 * Plain stand-in of the schema-analysis engine: a built cube, its text and the foreign keys of its
 * table.
 */
package oracle.schema.analysis.core;

import java.util.ArrayList;

public class AutoCubeBuild {
	public AutoCubeData autoCubeData;
	// the table's own foreign-key columns, to the next snowflake level
	private ArrayList<String> fkNames;

	public AutoCubeBuild(AutoCubeData autoCubeData, ArrayList<String> fkNames) {
		this.autoCubeData = autoCubeData;
		this.fkNames = fkNames;
	}

	public String printCube(boolean verbose) {
		return printCube(verbose, null);
	}

	/**
	 * The table with its measures or hierarchy, the joins, then each dimension of the cube; every
	 * caller asks for the short form, so verbose adds nothing.
	 */
	public String printCube(boolean verbose, ArrayList<String> joins) {
		String text = autoCubeData.describe();
		if (joins != null)
			for (String join : joins)
				text += "  join: " + join + "\n";
		for (AutoCubeDim dim : autoCubeData.autoCubeDimList)
			text += dim.describe();
		return text;
	}

	/**
	 * The table's foreign-key columns; none for a star, or when the table has more rows than
	 * estMaxSize.
	 */
	public String[] getFKNames(boolean starOnly, long estMaxSize) {
		return starOnly || autoCubeData.nr > estMaxSize ? new String[0] : fkNames.toArray(new String[0]);
	}

	/**
	 * The positions of getFKNames' columns in the header.
	 */
	public int[] getFKColId(boolean starOnly, long estMaxSize) {
		String[] names = getFKNames(starOnly, estMaxSize);
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++)
			ids[i] = autoCubeData.headerText.indexOf(names[i]);
		return ids;
	}
}
