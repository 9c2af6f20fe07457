package oracle.dbtools.plugin.api.conf;

/**
 * A declared setting: the type its text is read as, its default, and whether it is secret.
 */
public class ConfigurationSetting {

    private final Class<?> type;
    private final Object   defaultValue;
    private final boolean  secure;

    /**
     * @param type type of the value: String, an enum, {@link TimeDuration} or a primitive type
     * @param defaultValue value used when no text is configured, may be null
     * @param secure whether the value is a secret, read with {@link Configuration#getPassword(String)}
     */
    public ConfigurationSetting(Class<?> type, Object defaultValue, boolean secure) {
        this.type = type;
        this.defaultValue = defaultValue;
        this.secure = secure;
    }

    public Class<?> type() {
        return type;
    }

    public Object defaultValue() {
        return defaultValue;
    }

    public boolean isSecure() {
        return secure;
    }
}
