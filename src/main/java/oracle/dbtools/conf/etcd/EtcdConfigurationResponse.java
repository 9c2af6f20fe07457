/*
 * Jackson target for the decoded etcd value: a name plus JSONConfiguration settings, returned
 * as-is when the overrides map is empty and otherwise wrapped by settings.override.
 */
package oracle.dbtools.conf.etcd;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import oracle.dbtools.conf.remote.JSONConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;

class EtcdConfigurationResponse {

    @JsonProperty
    String name;

    @JsonProperty
    JSONConfiguration settings;

    public Configuration conf(Map<String, String> overrides) {
        return overrides.isEmpty() ? settings : settings.override(overrides);
    }

    public Configuration conf() {
        return settings;
    }
}
