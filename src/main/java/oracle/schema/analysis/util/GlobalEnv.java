/*
 * Keeps the analysis settings' defaults in insertion order and reads each setting through PropEnv,
 * which prefers a system property, then an environment variable, then the default here.
 */
package oracle.schema.analysis.util;

import java.util.LinkedHashMap;

/**
 * The analysis settings with their defaults. A system property or environment variable of the
 * same name overrides a default (PropEnv).
 */
public class GlobalEnv {
	/**
	 * Static initialisers run in text order, so this map and its block must stay above the boolean
	 * fields that read it.
	 */
	private static final LinkedHashMap<String, String> DEFAULTS = new LinkedHashMap<String, String>();
	static {
		DEFAULTS.put("SchemaBrowseAccuracy", "0.95");
		DEFAULTS.put("AnalyzeSnowFlake", "false");
		DEFAULTS.put("findCompositeKeys", "false");
		DEFAULTS.put("autoCommit", "false");
		DEFAULTS.put("USE_TIME_EXPANSION", "false");
		DEFAULTS.put("usePLSQL", "false");
		DEFAULTS.put("usePLSQL4O2M", "false");
		DEFAULTS.put("usePLSQL4FKPK", "false");
		DEFAULTS.put("usePLSQL4FKPKDEBUG", "false");
	}

	/**
	 * Fixed when the class loads: a property set afterwards reaches getBoolean calls but not these
	 * fields.
	 */
	public static boolean usePLSQL4O2M = getBoolean("usePLSQL4O2M");
	public static boolean usePLSQL4FKPK = getBoolean("usePLSQL4FKPK");
	public static boolean usePLSQL4FKPKDEBUG = getBoolean("usePLSQL4FKPKDEBUG");

	public static String getString(String key, String defaultValue) {
		return PropEnv.getPropEnv(key, defaultValue);
	}

	public static boolean getBoolean(String key) {
		// Only "true", in any case, gives true; a key with no default and no override parses null
		// to false.
		return Boolean.parseBoolean(getString(key, DEFAULTS.get(key)));
	}

	public static double getDouble(String key) {
		return Double.parseDouble(getString(key, DEFAULTS.get(key)));
	}

	public static boolean getUsePLSQL() {
		return getBoolean("usePLSQL");
	}

	/**
	 * Every setting with its current value: "{SchemaBrowseAccuracy=0.95, AnalyzeSnowFlake=false, ...}".
	 */
	public static String string() {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		for (String key : DEFAULTS.keySet())
			values.put(key, getString(key, DEFAULTS.get(key)));
		return values.toString();
	}
}
