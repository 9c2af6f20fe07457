package oracle.dbtools.conf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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
     * Reads a settings file such as a pool's pool.xml, in the XML form of {@link Properties}.
     */
    public static ConfigurationMap read(Path file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.loadFromXML(in);
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (String name : props.stringPropertyNames()) {
            values.put(name, props.getProperty(name));
        }
        return new ConfigurationMap(values);
    }

    /**
     * These settings in the form {@link #read(Path)} reads.
     */
    public InputStream asInputStream() throws IOException {
        Properties props = new Properties();
        props.putAll(values);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.storeToXML(out, null, "UTF-8");
        return new ByteArrayInputStream(out.toByteArray());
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

        /**
         * Removes the named settings.
         */
        public Builder remove(List<String> names) {
            values.keySet().removeAll(names);
            return this;
        }

        public ConfigurationMap build() {
            return new ConfigurationMap(new LinkedHashMap<>(values));
        }
    }
}
