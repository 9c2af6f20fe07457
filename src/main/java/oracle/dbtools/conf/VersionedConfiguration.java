package oracle.dbtools.conf;

import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Settings tagged with the version of the entity they were read from.
 */
public class VersionedConfiguration implements Configuration {

    private final ConfigurationMap  conf;
    private final HttpEntityVersion version;

    public VersionedConfiguration(ConfigurationMap conf, HttpEntityVersion version) {
        this.conf = conf;
        this.version = version;
    }

    /**
     * The version, or null when the entity had none.
     */
    public HttpEntityVersion version() {
        return version;
    }

    @Override
    public String get(String name) {
        return conf.get(name);
    }

    @Override
    public Iterable<String> propertyNames() {
        return conf.propertyNames();
    }
}
