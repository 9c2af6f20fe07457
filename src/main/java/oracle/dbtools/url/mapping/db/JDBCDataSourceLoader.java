package oracle.dbtools.url.mapping.db;

/**
 * Marks a provider of the pools that requests are served from.
 */
public interface JDBCDataSourceLoader {
}
