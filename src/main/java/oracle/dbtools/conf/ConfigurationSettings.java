package oracle.dbtools.conf;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.conf.etcd.EtcdConfiguration;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Helper utility to inject {@link ConfigurationSetting} values into a services build scope.
 */
public class ConfigurationSettings {

    private final Configuration  conf;
    private final Log            log;

    /**
     * Creates an ConfigurationSettings utility
     * 
     * @param conf Provides configuration setting values via a single mechanism
     */
    public ConfigurationSettings(Configuration conf) {
        this(null, conf);
    }

    /**
     * Creates an ConfigurationSettings utility
     * 
     * @param log Logger for diagnostics
     * @param conf Provides configuration setting values via a single mechanism
     */
    public ConfigurationSettings(Log log, Configuration conf) {
        this.log = log;
        this.conf = conf;
    }

    /**
     * Injects configuration setting values (with defaults values) as direct lookups into an injection scope.
     * 
     * @param scope Injection scope
     * @return injection scope builder for chaining
     */
    public Services.Builder inject(Services.Builder scope) {

        // Singletons are looked up only to count the discoverable settings here and to iterate
        // them by qualifier below.
        Instances singletons = scope.services().types().singletons();
        InstanceProvider<ConfigurationSetting> settings = singletons.select(TypeQualifier.any(ConfigurationSetting.class));
        // The same conf instance is registered under every concrete configuration type it
        // implements, so injecting any of those types resolves to this one object.
        scope.set(Configuration.class, conf);
        if (conf instanceof RemoteConfiguration) {
            scope.set(RemoteConfiguration.class, conf);
        }
        if (conf instanceof EtcdConfiguration) {
            scope.set(EtcdConfiguration.class, conf);
        }
        if (conf instanceof LocalConfiguration) {
            scope.set(LocalConfiguration.class, conf);
        }
        scope.set(ConfigurationSettings.class, this);
        // With no discovered settings no named values are added to the scope; the warning is only
        // logged when a log was supplied.
        if (Iterables.size(settings) == 0) {

            if (log != null) {
                log.warning("No disoverable ConfigurationSettings found");
            }
        } else {

            // LinkedHashMap keeps the named values in discovery order.
            Map<String, Object> confSettings = new LinkedHashMap<>();
            Iterable<Instances.QualifiedInstance<ConfigurationSetting>> configurationSettings = singletons
                    .qualifiedInstances(ConfigurationSetting.class);
            for (Instances.QualifiedInstance<ConfigurationSetting> match : configurationSettings) {

                String name = match.qualifier().name();
                // Settings without a qualifier name cannot be looked up by name and are skipped.
                if (name != null) {

                    ConfigurationSetting setting = match.get();
                    // Secure settings are read through getPassword and are masked in the log
                    // below.
                    String text = setting.isSecure() ? conf.getPassword(name) : conf.get(name);
                    // The default is used only when no text is configured. A null value, whether
                    // from a missing default or an unparseable duration, leaves the name out of
                    // the scope.
                    Object value = text == null ? setting.defaultValue() : valueOf(name, setting, text);
                    if (value != null) {

                        if (log != null) {
                            log.fine("Injecting setting: " + name + " = " + (setting.isSecure() ? "********" : value));
                        }
                        confSettings.put(name, value);
                    }
                }
            }
            scope.named(confSettings);
        }

        return scope;
    }

    /**
     * Creates a ConfigurationSetting utility with supplied overrides.
     * 
     * @param overrides Overrides
     * @return Override wrapping ConfigurationSetting utility
     */
    public ConfigurationSettings override(Configuration overrides) {
        // The base configuration is added before the overrides, and the same log is carried into
        // the new instance.
        Configuration overidden = ConfigurationMap.builder().add(conf).add(overrides).build();
        return new ConfigurationSettings(log, overidden);
    }

    private Object valueOf(String name, ConfigurationSetting setting, String text) {

        Class<?> type = setting.type();
        // Text is upper-cased, so "fine" matches a constant FINE. An unknown name throws
        // IllegalArgumentException, which is not caught here and leaves inject.
        if (Enum.class.isAssignableFrom(type)) {
            Class<Enum> enumType = (Class<Enum>) type;
            return Enum.valueOf(enumType, text.toUpperCase());
        } else if (TimeDuration.class == type) {
            try {
                return TimeDuration.parse(text);
            } catch (IllegalArgumentException e) {
                // Text "-1" also fails parsing but gets no warning. Returning null skips the
                // setting rather than falling back to its default.
                if (!"-1".equals(text) && log != null) {
                    log.warning("Ignoring syntactically incorrect time duration value for setting: " + name);
                }
                return null;
            }
        }
        return PrimitiveTypes.valueOf(text, type);
    }

    /**
     * Injects configuration setting values (with defaults values) as direct lookups into an injection scope.
     * 
     * @param scope Injection scope
     * @param conf Provider of configuration setting values
     * @return injection scope builder for chaining
     */
    public static Services.Builder inject(Services.Builder scope, Configuration conf) {

        // FallbackLog is used so that warnings from this path are always logged somewhere.
        ConfigurationSettings settings = new ConfigurationSettings(FallbackLog.log(), conf);
        scope.set(Configuration.class, conf);
        return settings.inject(scope);
    }
}
