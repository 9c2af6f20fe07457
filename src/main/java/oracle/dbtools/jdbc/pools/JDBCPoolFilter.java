package oracle.dbtools.jdbc.pools;

/**
 * Adjusts a pool before it is used.
 */
public interface JDBCPoolFilter {

    /** Leaves pools as they are. */
    JDBCPoolFilter NONE = pool -> pool;

    JDBCPool apply(JDBCPool pool);
}
