/*
 * Wraps one RemoteMapping as a JDBC pool locator. The constructor requires a configuration context
 * in REMOTE state. It then builds a REMOTE, ORDS-schema data source identifier from the mapping's
 * pool name, container and schema. It also merges global settings with the pool's own settings
 * into a configuration tagged with the HTTP entity version. The tenant is derived from the mapping
 * on each call, and `poolFilter` uses it to stamp that tenant onto an existing pool.
 */
package oracle.dbtools.jdbc.pools.remote;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.identifiers.TenantIdentifiers;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.VersionedConfiguration;
import oracle.dbtools.jdbc.pools.JDBCPool;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

class RemotePoolLocator implements JDBCPoolLocator {

    private final DataSourceIdentifier id;
    private final RemoteMapping        mapping;
    private final VersionedConfiguration conf;
    private final Log log;

    /**
     * The context is validated before any field is set, so a wrong state fails with
     * IllegalArgumentException and a null state with NullPointerException.
     */
    RemotePoolLocator(final RemoteMapping mapping, final HttpEntityVersion entityVersion, ConfigurationContext configurationContext) {
        validateRemoteConfigurationContext(configurationContext);
        this.mapping = mapping;
        this.id = DataSourceIdentifier.builder(mapping.database.pool.name)
            .poolType(PoolType.REMOTE)
            .container(mapping.database.container)
            .schemaType(SchemaType.ORDS)
            .schema(mapping.database.schema)
            .build();
        // `log` must be set before the configuration is combined, because a failure to read global
        // settings is logged through it.
        this.log = configurationContext.log();

        this.conf = new VersionedConfiguration(combineGlobalAndPoolConfiguration(configurationContext, mapping), entityVersion);
    }

    @Override
    public VersionedConfiguration conf() {
        return this.conf;
    }

    @Override
    public DataSourceIdentifier id() {
        return this.id;
    }

    @Override
    public JDBCPoolFilter poolFilter() {
        // A tenant is always derived from a non-null pool name, so `NONE` is returned only when
        // `TenantIdentifiers.valueOf` yields null.
        final TenantIdentifier tenant = tenant(this.mapping);
        if (tenant == null) {
            return JDBCPoolFilter.NONE;
        }
        return new JDBCPoolFilter() {
            @Override
            public JDBCPool apply(JDBCPool existing) {
                return existing.modify().tenant(tenant).build();
            }
        };
    }

    @Override
    public Optional<TenantIdentifier> tenant() {
        return Optional.ofNullable(tenant(this.mapping));
    }

    @Override
    public String toString() {
        return "RemotePoolLocator [id=" + this.id + ", mapping=" + this.mapping + "]";
    }

    /**
     * An explicit tenant wins. Otherwise the pool name is cut at its last dash: "acme-1" gives
     * "acme", "a-b-c" gives "a-b", and "acme" stays "acme".
     */
    private TenantIdentifier tenant(final RemoteMapping mapping) {
        final String explicit = mapping.database.pool.tenant;
        if (explicit == null) {
            final String implicit = mapping.database.pool.name;
            final int dash = implicit.lastIndexOf('-');
            if (dash != -1) {
                return TenantIdentifiers.valueOf(implicit.substring(0, dash));
            }
            return TenantIdentifiers.valueOf(implicit);
        } else {
            return TenantIdentifiers.valueOf(explicit);
        }
    }

    /**
     * Falls back to an empty configuration on IOException, so the pool's own settings are then
     * used alone.
     */
    private Configuration getGlobalSettingsFromConfigurationContext(final ConfigurationContext configurationContext) {
        try {
            return configurationContext.globalSettings();
        } catch (IOException e) {
            log.warning(e);
            return ConfigurationMap.empty();
        }
    }

    /**
     * Pool settings, when present, are added after the global ones.
     */
    private ConfigurationMap combineGlobalAndPoolConfiguration(final ConfigurationContext configurationContext, RemoteMapping mapping) {
        final Configuration globalSettings = getGlobalSettingsFromConfigurationContext(configurationContext);
        final Configuration poolSettings = mapping.database.pool.settings;
        if (poolSettings != null) {
            return ConfigurationMap.empty().modify().add(globalSettings).add(poolSettings).build();
        } else {
            return ConfigurationMap.empty().modify().add(globalSettings).build();
        }
    }

    private void validateRemoteConfigurationContext(ConfigurationContext configurationContext) {
        if (Objects.requireNonNull(configurationContext.state()) != ConfigurationContext.ConfigurationState.REMOTE) {
            throw new IllegalArgumentException();
        }
    }

}
