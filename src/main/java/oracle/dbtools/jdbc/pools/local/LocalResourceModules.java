package oracle.dbtools.jdbc.pools.local;

/**
 * The resource modules defined in the local configuration.
 */
public class LocalResourceModules {
}
