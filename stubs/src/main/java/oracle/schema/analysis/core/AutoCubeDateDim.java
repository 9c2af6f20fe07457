/*
 * Plain stand-in of the schema-analysis engine: a dimension whose key is a date. It tells the
 * analytic-view level type of the dimension's columns.
 */
package oracle.schema.analysis.core;

public class AutoCubeDateDim {
	private static final String[] UNITS = { "YEAR", "QUARTER", "MONTH", "WEEK", "DAY" };
	private AutoCubeData dim;

	AutoCubeDateDim(AutoCubeData dim) {
		this.dim = dim;
	}

	/**
	 * DAYS for a date column, else the time unit its name holds (CAL_MONTH gives MONTHS); null when
	 * it holds none.
	 */
	String getLevelType(int column) {
		if (dim.isTimeExpandColumn(column))
			return "DAYS";
		for (String unit : UNITS)
			if (dim.headerText.get(column).toUpperCase().contains(unit))
				return unit + "S";
		return null;
	}
}
