package oracle.analysis.relational;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.analysis.oav.OavApexCacheHierLevel;
import oracle.analysis.oav.OavApexCacheTuple;
import oracle.schema.analysis.util.SQLOperations;

/**
 * Knows the level order of each table's hierarchies and merges cache tuples with it. A cache
 * tuple holds one level per hierarchy (a table name with one of its columns); a lower level is one
 * nearer the base, and a cache at the lower levels also serves the higher ones.
 */
public class TupleManager {
	// level columns per table, base first, one list per hierarchy
	private HashMap<String, ArrayList<ArrayList<String>>> tableLevels = new HashMap<String, ArrayList<ArrayList<String>>>();

	public void addNewTableLevels(String tableName, ArrayList<String> levelColumnsBaseFirst) {
		if (!tableLevels.containsKey(tableName))
			tableLevels.put(tableName, new ArrayList<ArrayList<String>>());
		tableLevels.get(tableName).add(new ArrayList<String>(levelColumnsBaseFirst));
	}

	public boolean hierExistsInTuple(String hier, List<OavApexCacheHierLevel> tuple) {
		for (OavApexCacheHierLevel hierLevel : tuple)
			if (hierLevel.getHierName().equals(hier))
				return true;
		return false;
	}

	/**
	 * Puts level in place of the tuple's level of hier when it is lower in one of hier's level
	 * lists; true when it did.
	 */
	public boolean replaceHierLevelIfLowerThanExisting(String hier, String level, List<OavApexCacheHierLevel> tuple) {
		String cleanLevel = SQLOperations.removeDoubleQuoteForPrepareStatement(level);
		for (OavApexCacheHierLevel hierLevel : tuple)
			if (hierLevel.getHierName().equals(hier) && isLower(hier, cleanLevel, hierLevel.getLevelName())) {
				hierLevel.setLevelName(cleanLevel);
				return true;
			}
		return false;
	}

	private boolean isLower(String tableName, String level, String than) {
		ArrayList<ArrayList<String>> levelLists = tableLevels.get(tableName);
		if (levelLists != null)
			for (ArrayList<String> levels : levelLists)
				if (levels.contains(level) && levels.contains(than))
					return levels.indexOf(level) < levels.indexOf(than);
		return false;
	}

	/**
	 * Tuples over the same hierarchies become one, under the first key, holding for each hierarchy
	 * the lowest level any of them uses: {PRODUCTS.CATEGORY, TIMES.YEAR} and {PRODUCTS.PROD_ID,
	 * TIMES.YEAR} give {PRODUCTS.PROD_ID, TIMES.YEAR}.
	 */
	public HashMap<Integer, OavApexCacheTuple> fixSimilarTuplesToUseLowestLevelCombinations(
			HashMap<Integer, OavApexCacheTuple> caches) {
		HashMap<Integer, OavApexCacheTuple> fixed = new HashMap<Integer, OavApexCacheTuple>();
		for (Integer key : sortedKeys(caches)) {
			OavApexCacheTuple tuple = caches.get(key);
			OavApexCacheTuple similar = null;
			for (Integer fixedKey : sortedKeys(fixed))
				if (similar == null && fixed.get(fixedKey).equalsInHiers(tuple))
					similar = fixed.get(fixedKey);
			if (similar == null)
				fixed.put(key, tuple);
			else
				for (OavApexCacheHierLevel hierLevel : tuple.getCacheTuple())
					replaceHierLevelIfLowerThanExisting(hierLevel.getHierName(), hierLevel.getLevelName(), similar.getCacheTuple());
		}
		return fixed;
	}

	/**
	 * The tuples in key order.
	 */
	public List<OavApexCacheTuple> extractListOfCaches(HashMap<Integer, OavApexCacheTuple> caches) {
		List<OavApexCacheTuple> list = new ArrayList<OavApexCacheTuple>();
		for (Integer key : sortedKeys(caches))
			list.add(caches.get(key));
		return list;
	}

	private static ArrayList<Integer> sortedKeys(HashMap<Integer, OavApexCacheTuple> caches) {
		ArrayList<Integer> keys = new ArrayList<Integer>(caches.keySet());
		Collections.sort(keys);
		return keys;
	}

	public void print() {
		System.out.println("Hierarchy levels per table, base first:");
		for (String tableName : tableLevels.keySet())
			System.out.println("   " + tableName + " " + tableLevels.get(tableName));
	}
}
