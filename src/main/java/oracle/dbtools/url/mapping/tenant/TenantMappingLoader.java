package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;

/**
 * Finds the pool that serves a tenant mapping.
 */
public interface TenantMappingLoader {

    /**
     * The locator of the pool mapped, or empty when there is no mapping.
     */
    Optional<JDBCPoolLocator> locator(TenantMappingIdentifier id) throws IOException;
}
