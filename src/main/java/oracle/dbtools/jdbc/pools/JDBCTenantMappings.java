package oracle.dbtools.jdbc.pools;

/**
 * The tenant mappings that the tenant-mapping loaders serve.
 */
public class JDBCTenantMappings {
}
