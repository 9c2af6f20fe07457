package oracle.dbtools.jdbc.pools;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.JDBCDataSourceLoader;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * Base of the loaders that map a tenant to its pool.
 */
public abstract class JDBCTenantMappingLoaderBase implements TenantMappingLoader, JDBCDataSourceLoader {

    private final Log log;

    protected JDBCTenantMappingLoaderBase(Log log, JDBCTenantMappings mappings) {
        this.log = log;
    }

    public Log log() {
        return log;
    }
}
