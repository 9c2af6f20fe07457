/*
 * Maps request host names to JDBC pool locators built from pool folders on local disk. `from`
 * scans the pools folder one level deep and keeps two kinds of folder: those with a hostnames
 * file, and a folder named "default" when a hosts-to-service-name file sits two levels above it.
 * The Builder turns each kept folder into a LocalPoolLocator. It either records that folder's host
 * names or, when the default pool turns on host-to-service-name mapping, keeps that mapping
 * instead. The constructor flattens the result into one host-to-locator map and sets aside
 * locators whose hosts clash. `locatorHostToServicName` compares the cached mapping file's
 * modified time with the time captured at construction to decide whether that prebuilt map is
 * still current.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCServiceLocator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.HostsToServiceNameCache;

/**
 * Immutable once built; the Builder gathers the per-folder data, and the constructor fixes every
 * field.
 */
public class LocalTenants {

    /**
     * Insertion-ordered; `locator` lower-cases the requested host before the lookup, so only
     * lower-case keys can ever be found.
     */
    private final Map<String, JDBCPoolLocator> byHost;
    private final LocalPathMappings           pathMappings;
    /**
     * Locators that shared a host with another pool. Their clashing hosts are absent from
     * `byHost`, but hosts they do not share stay mapped.
     */
    private final Set<JDBCPoolLocator>             invalidPoolLocators;
    private final Log log;
    private final HostsToServiceNameCache hostsServiceNameCache;
    /**
     * Modified time of the hosts-to-service-name file when this object was built, or -1 when it
     * was built from hostnames files.
     */
    private final long fileLastModified;
    private static final String DEFAULT_FOLDER = "default";
    private static final String HOST_SERVICENAME_ENABLED = "hostServiceName.enabled";
    private static final String MONGO_ENABLED = "mongo.enabled";
    
    LocalTenants(final Log log, final Map<Hostnames, JDBCPoolLocator> mappings, final LocalPathMappings pathMappings, 
    		final LocalHostsToServiceName localHostsToServiceName, final HostsToServiceNameCache hostsServiceNameCache) {
    	this.log = log;
        final Map<String, JDBCPoolLocator> byHost = new LinkedHashMap<>();
        final Set<JDBCPoolLocator> invalidPoolLocators = new HashSet<>();
        final Set<String> duplicatedHosts = new HashSet<>();
        long fileLastModified = FILE_NOT_EXIST;
        
        // A service-name mapping replaces the hostnames mappings entirely. Each host in the file
        // gets a service locator based on the default pool, and `mappings` is ignored.
        if (localHostsToServiceName != null) {
        	HostsToServiceName hostsToServiceName = localHostsToServiceName.hostsToServiceName();
        	if (hostsToServiceName != null) {
        		Map<String, String> hostsServiceNameMap = hostsToServiceName.mapping();
	        	LocalPoolLocator defaultLocator = localHostsToServiceName.defaultPoolLocator();
	        	fileLastModified = hostsToServiceName.lastModfiedTime();
	        	for (Map.Entry<String, String> entry : hostsServiceNameMap.entrySet()) {
	        		String host=entry.getKey();
	        		String serviceName=entry.getValue();
	        		HostContext hostContext=HostContextImpl.of(host, hostsToServiceName.path(), hostsToServiceName.lastModfiedTime());
	        		byHost.put(host, JDBCServiceLocator.of(defaultLocator, serviceName, hostContext));
	    		}
        	}
        } else {
	        // Duplicate handling example: pool A lists x and y, pool B lists y, and pool C lists
	        // y. B removes y and marks A and B invalid. C finds y in `duplicatedHosts` and skips
	        // it without being marked. x stays mapped to A.
	        for (final Map.Entry<Hostnames,JDBCPoolLocator> entry : mappings.entrySet()) {
	            final Hostnames hosts = entry.getKey();
	            final JDBCPoolLocator locator = entry.getValue();
	            for (final String host : hosts.hosts()) {
	                if (byHost.containsKey(host)) {
	                    final JDBCPoolLocator existingLocator = byHost.remove(host);
	                    invalidPoolLocators.add(existingLocator);
	                    invalidPoolLocators.add(locator);
	                    duplicatedHosts.add(host);
	                    this.log.warning("The pools named: " + locator.id() + " and " + existingLocator.id() + ", contain duplicated entry: "+ host +" in hosnames file and will be ignored");
	                } else if (!duplicatedHosts.contains(host)) {
	                    byHost.put(host, locator);
	                }
	            }
	        }
        }
        this.byHost = byHost;
        this.pathMappings = pathMappings;
        this.invalidPoolLocators = invalidPoolLocators;
        this.fileLastModified = fileLastModified;
        this.hostsServiceNameCache = hostsServiceNameCache;
    }

    /**
     * Returns null for a null host or an unmapped one; the host is matched case-insensitively by
     * lower-casing it.
     */
    public JDBCPoolLocator locator(final String host) {

        if (host == null) {
            return null;
        }

        return byHost.get(host.toLowerCase());

    }

    public LocalPathMappings pathMappings() {
        return this.pathMappings;
    }
    
    public Set<JDBCPoolLocator> getInvalidPoolLocators(){
    	return this.invalidPoolLocators;
    }
    
    /**
     * Returns null when any argument is null, the cache has no data, or the host has no service
     * name. If the file is unchanged since construction, it answers from `byHost`. Otherwise it
     * builds a new locator from the cached mapping on every call, without updating `byHost`. For
     * example, built at 1000 with a cache now at 1000, it uses `byHost`; with a cache at 2000, it
     * builds a fresh locator.
     */
    public JDBCPoolLocator locatorHostToServicName(Path configFolder, String host, final JDBCPoolLocator defaultLocator) {
        if (configFolder == null || host == null || defaultLocator == null) {
            return null;
        }
        HostsToServiceName hostsToServiceName = hostsServiceNameCache.getData();
        if (hostsToServiceName == null) {
        	return null;
        }
        long lastModified = hostsToServiceName.lastModfiedTime();
        log.fine("**** LocalTenants load(), hosts_servicename last modified time: origFileTime="+ this.fileLastModified + " lastModifiedTime=" + lastModified);
        // The -1 check stops an instance built from hostnames files from matching a cache that
        // also reports a missing file.
        if (this.fileLastModified != HostsToServiceName.FILE_NOT_EXIST.longValue() && lastModified == this.fileLastModified) {
        	return this.byHost.get(host.toLowerCase());
        }
        Map<String, String> hostsServiceNameMap = hostsToServiceName.mapping();
        if (hostsServiceNameMap!=null) {
        	String serviceName=hostsServiceNameMap.get(host.toLowerCase());
        	if (serviceName!=null) {
        		HostContext hostContext=HostContextImpl.of(host, hostsToServiceName.path(), lastModified);
        		// The default locator must be a LocalPoolLocator, otherwise this cast throws
        		// ClassCastException.
        		LocalPoolLocator defaultPoolLocator = (LocalPoolLocator)defaultLocator;
        		return JDBCServiceLocator.of(defaultPoolLocator, serviceName, hostContext);
        	}
        }
        log.fine("**** locateHostToServicName(), returns null, the service name not found for: " + host);
        return null;
    }

    @Override
    public String toString() {
        return "LocalTenants [byHost=" + byHost + "]";
    }

    private static final Long FILE_NOT_EXIST = Long.valueOf(-1L);
    static Builder builder(final Log log, final ConfigurationContext configurationContext, final Wallets wallets, final LocalResourceModules localModules, final HostsToServiceNameCache hostsServiceNameCache) {
        return new Builder(log, configurationContext, wallets, localModules, hostsServiceNameCache);
    }
    
    /**
     * Returns null when no pools folder is configured. A folder that fails with IOException inside
     * `add` is logged and skipped, but a failure of the directory walk itself propagates.
     */
    static LocalTenants from(final LocalDependencies deps, LocalPathMappings localPathMappings, final HostsToServiceNameCache hostsServiceNameCache) throws IOException {
    	final Log log = deps.log();
        final Path poolsFolder = deps.poolsFolder();
        if (poolsFolder != null) {
            final LocalTenants.Builder b = LocalTenants.builder(deps.log(),  deps.configurationContext(), deps.wallets(), deps.localModules(), hostsServiceNameCache);
            // Depth 1 covers the pools folder and its direct children. The try-with-resources
            // closes the directory stream.
            try (Stream<Path> matches = Files.find(poolsFolder, 1, LocalTenants::isTenantedPoolFolder)) {
                matches.forEachOrdered(f-> {
                    try {
                        b.add(f);
                    } catch (final IOException e) {
                        log.warning(e);
                    }
                });
                if (localPathMappings != null) {
                	b.pathMappings(localPathMappings);
                }
    
                return b.build();
            }
        } else {
            return null;
        }
    }
    
    /**
     * True only for a pool folder named "default" with `mongo.enabled`, `hostServiceName.enabled`
     * and `conf.use.global.wallet` all "true" and `db.serviceNameSuffix` set. `Boolean.valueOf`
     * treats a missing value as false.
     */
    public static boolean hostsServiceNameMappingEnabled(LocalPoolLocator locator) {
    	if (locator.isPoolFolder() && locator.name().equals(DEFAULT_FOLDER)) {
	    	Configuration conf = locator.conf();
	    	boolean mongoEnabled = Boolean.valueOf(conf.get(MONGO_ENABLED));
	    	boolean hostServiceNameEnabled = Boolean.valueOf(conf.get(HOST_SERVICENAME_ENABLED));
	    	if (mongoEnabled && hostServiceNameEnabled) {
	    		boolean isTemplated = (conf.get("db.serviceNameSuffix") != null);
	    		boolean useGlobalWallet = Boolean.valueOf(conf.get("conf.use.global.wallet"));
	    		return (isTemplated && useGlobalWallet);
	    	}
    	}
    	return false;
    }

    /**
     * A hostnames file takes precedence. Without one, only "default" qualifies, and its
     * hosts-to-service-name file is looked up in the grandparent of the folder.
     */
    private static boolean isTenantedPoolFolder(final Path entry, final BasicFileAttributes attributes) {
        if (attributes.isDirectory() && LocalPoolLocator.isPoolFolder(entry)) {
            if (Hostnames.hasHostnames(entry)) {
            	return true;
            } else if (DEFAULT_FOLDER.equals(entry.getFileName().toString())
            		&& HostsToServiceName.hasHostServicenameFile(entry.getParent().getParent())) {
            	return true;
            }
        }
        return false;
    }
    
    /**
     * Collects pool folders one at a time; `build` must come after all `add` calls, since the
     * LocalTenants it creates copies the builder's state at that moment.
     */
    static class Builder {

        private final Log                       log;
        private final ConfigurationContext      configurationContext;
        private final Wallets                   wallets;
        private final LocalResourceModules      localModules;
        private final Map<Hostnames,JDBCPoolLocator> mappings;
        private LocalPathMappings pathMappings;
        // Hosts to service name mapping, set when the default pool enables it
        private LocalHostsToServiceName localHostsToServiceName;
        private final HostsToServiceNameCache hostsServiceNameCache;

        private Builder(final Log log, final ConfigurationContext configurationContext, final Wallets wallets, final LocalResourceModules localModules, final HostsToServiceNameCache hostsServiceNameCache) {
            this.log = log;
            this.configurationContext = configurationContext;
            this.wallets = wallets;
            this.localModules = localModules;
            this.mappings = new LinkedHashMap<>();
            this.hostsServiceNameCache = hostsServiceNameCache;
        }

        public Builder pathMappings(LocalPathMappings pathMappings) {
            this.pathMappings = pathMappings;
            return this;
        }

        /**
         * Non-pool folders are skipped. When mapping is enabled, this folder's hostnames file is
         * not read, and a later enabled folder would replace the stored mapping. An IOException is
         * logged here and the builder is returned unchanged.
         */
        public Builder add(final Path poolFolder) throws IOException {
            try {
                final LocalPoolLocator locator = new LocalPoolLocator(this.configurationContext, this.wallets, this.localModules, poolFolder);
                if (!locator.isPoolFolder()) {
                    return this;
                }
                
                if (LocalTenants.hostsServiceNameMappingEnabled(locator)) {
                	HostsToServiceName hostsToServiceName = hostsServiceNameCache.getData();
                	localHostsToServiceName=LocalHostsToServiceName.of(hostsToServiceName, locator);
                	return this;
                }
                final Hostnames hosts = Hostnames.read(poolFolder);
                return add(hosts, locator);
            } catch (final IOException e) {
                this.log.severe("Error while attempting to read: " + poolFolder.toAbsolutePath().toString());
                this.log.severe(e);
            }
            return this;
        }

        public Builder add(final Hostnames hosts, final JDBCPoolLocator locator) {
            // The first locator for a Hostnames key equal to one already added wins. Later ones
            // are dropped without being flagged invalid.
            this.mappings.putIfAbsent(hosts, locator);
            return this;
        }

        public LocalTenants build() {
            return new LocalTenants(this.log, this.mappings, this.pathMappings, this.localHostsToServiceName, this.hostsServiceNameCache);
        }

    }

}
