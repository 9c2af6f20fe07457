package oracle.dbtools.jdbc.pools;

import java.util.Optional;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Locates a pool: its identity, its settings, its tenant, and the filter its pools pass through.
 */
public interface JDBCPoolLocator {

    Configuration conf();

    DataSourceIdentifier id();

    /**
     * The filter its pools pass through; by default none.
     */
    default JDBCPoolFilter poolFilter() {
        return JDBCPoolFilter.NONE;
    }

    /**
     * The tenant it serves; by default none.
     */
    default Optional<TenantIdentifier> tenant() {
        return Optional.empty();
    }
}
