/*
 * Set up once per application by the injector, it finds the databases folder under the
 * configuration folder, prepares the local tenants with a hosts-to-service-name cache and makes a
 * locator for the default pool folder. Each lookup takes the request's host. If the default
 * locator enables host-to-service-name mapping, the configuration folder, host and default locator
 * go to the tenants' service-name lookup. Otherwise the tenants look up the pool for the host. Its
 * LocalDependencies getters hand the pools folder, context, wallets and modules to LocalTenants.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMappingLoaderBase;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.HostsToServiceNameCache;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;

/**
 * Maps a host to a pool of the configuration folder: the pool folder of {@code databases} whose
 * hostnames file names the host, or, when the default pool enables host-to-service-name mapping,
 * the default pool for the service that the hosts-to-service-name file names.
 */
@Provides
@ApplicationScoped
@Priority(1000)
public class LocalTenantMappingLoader extends JDBCTenantMappingLoaderBase implements LocalDependencies {

    private static final String POOLS_FOLDER = "databases";
    private static final String DEFAULT_FOLDER = "default";

    private final ConfigurationContext    configurationContext;
    private final Wallets                 wallets;
    private final LocalResourceModules    localModules;
    private final Path                    poolsFolder;
    private final LocalTenants            tenants;
    private final LocalPoolLocator        defaultLocator;

    @Inject
    LocalTenantMappingLoader(final Log log, final JDBCTenantMappings mappings, final ConfigurationContext configurationContext, final Wallets wallets) throws IOException {
        super(log, mappings);
        this.configurationContext = configurationContext;
        this.wallets = wallets;
        this.localModules = new LocalResourceModules();
        final Path configFolder = configurationContext.configFolder();
        final Path pools = configFolder == null ? null : configFolder.resolve(POOLS_FOLDER);
        // Null when there is no configuration folder or databases is not a directory; the default
        // locator below is then null too.
        this.poolsFolder = pools != null && Files.isDirectory(pools) ? pools : null;
        // Passes this loader as the LocalDependencies; every field its getters return is assigned
        // before this call, so LocalTenants sees them set.
        this.tenants = LocalTenants.from(this, null, new HostsToServiceNameCache(log, configFolder));
        // The default folder gets a locator even without a pool.xml, holding then only the global
        // settings.
        this.defaultLocator = poolsFolder == null ? null : new LocalPoolLocator(configurationContext, wallets, localModules, poolsFolder.resolve(DEFAULT_FOLDER));
    }

    @Override
    public Optional<JDBCPoolLocator> locator(final TenantMappingIdentifier id) {
        if (this.tenants == null) {
            return Optional.empty();
        }
        final String host = TenantMappingIdentifier.host(id);
        if (LocalTenants.hostsServiceNameMappingEnabled(this.defaultLocator)) {
            return Optional.ofNullable(this.tenants.locatorHostToServicName(this.configurationContext.configFolder(), host, this.defaultLocator));
        }
        // A null from either lookup becomes an empty Optional, meaning no local pool serves the
        // host.
        return Optional.ofNullable(this.tenants.locator(host));
    }

    @Override
    public Path poolsFolder() {
        return this.poolsFolder;
    }

    @Override
    public ConfigurationContext configurationContext() {
        return this.configurationContext;
    }

    @Override
    public Wallets wallets() {
        return this.wallets;
    }

    @Override
    public LocalResourceModules localModules() {
        return this.localModules;
    }
}
