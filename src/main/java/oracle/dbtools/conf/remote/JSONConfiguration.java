package oracle.dbtools.conf.remote;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A configuration read from a JSON object: each member is a setting, its value read as text.
 */
public class JSONConfiguration implements Configuration {

    private final Map<String, String> values = new LinkedHashMap<>();

    @JsonAnySetter
    void set(String name, JsonNode value) {
        if (!value.isNull()) {
            values.put(name, value.isValueNode() ? value.asText() : value.toString());
        }
    }

    /**
     * A copy of this configuration with the overrides on top.
     */
    public JSONConfiguration override(Map<String, String> overrides) {
        JSONConfiguration conf = new JSONConfiguration();
        conf.values.putAll(values);
        conf.values.putAll(overrides);
        return conf;
    }

    @Override
    public String get(String name) {
        return values.get(name);
    }

    @Override
    public Iterable<String> propertyNames() {
        return values.keySet();
    }
}
