/*
 * Checks that JDBCDataSource.wrap turns each kind of SQLException into an unchecked exception
 * whose exact class depends on the exception's type and SQL state, with the original kept as the
 * cause.
 */
package oracle.dbtools.plugin.api.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;

import org.junit.jupiter.api.Test;

class JDBCDataSourceTest {

    @Test
    void wrapMapsTheSqlStateAndKeepsTheCause() {
        SQLException notAvailable = new SchemaNotAvailableException("HR");
        // Both transient exceptions carry a connection-class SQL state. Only 08004 (the server
        // rejected the connection) is expected to give IllegalStateException; 08001 below falls
        // through to a plain RuntimeException.
        SQLException rejected = new SQLTransientConnectionException("rejected", "08004");
        SQLException unableToConnect = new SQLTransientConnectionException("down", "08001");
        SQLException notTransient = new SQLException("no connection", "08003");

        RuntimeException wrapped = JDBCDataSource.wrap(notAvailable);
        // The test compares classes with assertEquals rather than assertInstanceOf. Both expected
        // classes extend RuntimeException, so only an exact match proves that the mapping chose
        // them.
        assertEquals(IllegalArgumentException.class, wrapped.getClass());
        assertSame(notAvailable, wrapped.getCause());

        wrapped = JDBCDataSource.wrap(rejected);
        assertEquals(IllegalStateException.class, wrapped.getClass());
        assertSame(rejected, wrapped.getCause());

        // A transient exception with another state and a non-transient one in the same state class
        // both expect the plain RuntimeException.
        for (SQLException other : new SQLException[] {unableToConnect, notTransient}) {
            wrapped = JDBCDataSource.wrap(other);
            assertEquals(RuntimeException.class, wrapped.getClass());
            assertSame(other, wrapped.getCause());
        }
    }
}
