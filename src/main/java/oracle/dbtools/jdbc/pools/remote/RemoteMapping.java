package oracle.dbtools.jdbc.pools.remote;

import com.fasterxml.jackson.annotation.JsonProperty;

import oracle.dbtools.conf.remote.JSONConfiguration;

/**
 * The mapping service's answer for a host:
 * {@code {"database": {"pool": {"name", "tenant", "settings"}, "container", "schema"}}}; all but the
 * pool name may be left out.
 */
class RemoteMapping {

    @JsonProperty
    Database database;

    static class Database {

        @JsonProperty
        Pool pool;

        @JsonProperty
        String container;

        @JsonProperty
        String schema;
    }

    static class Pool {

        @JsonProperty
        String name;

        @JsonProperty
        String tenant;

        @JsonProperty
        JSONConfiguration settings;
    }

    /**
     * The mapping without the pool's settings, which may hold secrets.
     */
    @Override
    public String toString() {
        return "RemoteMapping [pool=" + database.pool.name + ", tenant=" + database.pool.tenant
                + ", container=" + database.container + ", schema=" + database.schema + "]";
    }
}
