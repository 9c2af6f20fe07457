package oracle.dbtools.conf;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A configuration held in a map, in the order its settings were added.
 */
public class ConfigurationMap implements Configuration {

    private final Map<String, String> values;

    private ConfigurationMap(Map<String, String> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder(new LinkedHashMap<>());
    }

    public static ConfigurationMap empty() {
        return builder().build();
    }

    /**
     * A builder that starts from this configuration's settings.
     */
    public Builder modify() {
        return new Builder(new LinkedHashMap<>(values));
    }

    @Override
    public String get(String name) {
        return values.get(name);
    }

    @Override
    public Iterable<String> propertyNames() {
        return values.keySet();
    }

    /**
     * Builds a configuration.
     */
    public static class Builder {

        private final Map<String, String> values;

        private Builder(Map<String, String> values) {
            this.values = values;
        }

        /**
         * Adds every setting of the configuration, over those added before.
         */
        public Builder add(Configuration conf) {
            for (String name : conf.propertyNames()) {
                values.put(name, conf.get(name));
            }
            return this;
        }

        public ConfigurationMap build() {
            return new ConfigurationMap(new LinkedHashMap<>(values));
        }
    }
}
