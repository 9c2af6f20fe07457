package oracle.dbtools.conf;

import java.util.Locale;

/**
 * Rules shared by configurations.
 */
public final class ConfigurationBase {

    private ConfigurationBase() {
    }

    /**
     * Whether the setting holds a secret: its name ends with {@code password} or {@code secret},
     * such as {@code db.password}.
     */
    public static boolean isPassword(String propertyName) {
        String name = propertyName.toLowerCase(Locale.ROOT);
        return name.endsWith("password") || name.endsWith("secret");
    }
}
