package oracle.dbtools.jdbc.pools.local;

/**
 * The request paths mapped to the local pools.
 */
public class LocalPathMappings {
}
