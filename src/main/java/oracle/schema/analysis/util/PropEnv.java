package oracle.schema.analysis.util;

/**
 * A named setting: a system property of that name, else an environment variable of that name,
 * else the default the caller gives.
 */
public class PropEnv {

	public static String getPropEnv(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value == null)
			value = System.getenv(key);
		return value == null ? defaultValue : value;
	}

	public static double getPropEnv(String key, double defaultValue) {
		String value = getPropEnv(key, (String) null);
		return value == null ? defaultValue : Double.parseDouble(value);
	}
}
