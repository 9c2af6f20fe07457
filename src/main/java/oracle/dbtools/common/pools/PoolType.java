package oracle.dbtools.common.pools;

/**
 * Where a pool's description comes from.
 */
public enum PoolType {
    /** A remote mapping service. */
    REMOTE
}
