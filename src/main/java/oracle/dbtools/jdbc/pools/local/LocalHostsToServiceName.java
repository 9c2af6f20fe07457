package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.common.config.db.HostsToServiceName;

/**
 * The hosts-to-service-name mapping and the default pool whose service it chooses.
 */
public final class LocalHostsToServiceName {

    private final HostsToServiceName hostsToServiceName;
    private final LocalPoolLocator   defaultPoolLocator;

    private LocalHostsToServiceName(HostsToServiceName hostsToServiceName, LocalPoolLocator defaultPoolLocator) {
        this.hostsToServiceName = hostsToServiceName;
        this.defaultPoolLocator = defaultPoolLocator;
    }

    /**
     * @param hostsToServiceName the mapping, or null when there is no mapping file
     */
    public static LocalHostsToServiceName of(HostsToServiceName hostsToServiceName, LocalPoolLocator defaultPoolLocator) {
        return new LocalHostsToServiceName(hostsToServiceName, defaultPoolLocator);
    }

    public HostsToServiceName hostsToServiceName() {
        return hostsToServiceName;
    }

    public LocalPoolLocator defaultPoolLocator() {
        return defaultPoolLocator;
    }
}
