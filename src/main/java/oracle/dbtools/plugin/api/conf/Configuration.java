package oracle.dbtools.plugin.api.conf;

/**
 * Named setting values, as text.
 */
public interface Configuration {

    /**
     * Returns the value of the named setting, or null when it is not set.
     */
    String get(String name);

    /**
     * Returns the value of the named setting, or the default when it is not set.
     */
    default String get(String name, String defaultValue) {
        String value = get(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the value of the named secret setting, or null when it is not set.
     */
    default String getPassword(String name) {
        return get(name);
    }

    /**
     * Names of the settings that are set.
     */
    Iterable<String> propertyNames();
}
