package oracle.dbtools.plugin.api.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;
import java.util.Iterator;
import java.util.function.Function;

import oracle.dbtools.plugin.api.conf.HostContext;

/**
 * A set of authenticated connections from the same datasource.
 */
public interface JDBCDataSource extends Iterable<String>, Function<String,Connection> {
    
    /**
     * Returns a {@link Connection} using the schema specified.
     * 
     * @throws SchemaNotAvailableException if the schema is not available to connect
     * @throws SQLException if there's a database problem
     */
	Connection connection(String schema) throws SchemaNotAvailableException, SQLException;
	
	/** 
	 * Request authentication to gain connections. 
	 * 
	 * @return {@code true} if the username/password is accepted
	 */
    boolean authenticate(String username, char[] password);
    
    /** 
     * Returns information about the current host when available. 
     */
	default HostContext hostContext() {return null;}
	
	/**
	 * Returns a string for this set of connections that is unambigously unique
	 * to the actual datasource independent of permitted schemas
	 */
	String serviceID();
	
    @Override
    default Iterator<String> iterator() {
        // Iterable.iterator cannot throw checked exceptions, so a SQLException from schemas() is
        // rethrown unchecked.
        try {
            return schemas().iterator();
        } catch (SQLException e) {
            throw wrap(e);
        }
    }
    Iterable<String> schemas() throws SQLException;
    
    @Override
    default Connection apply(String schema) throws IllegalArgumentException, IllegalStateException, RuntimeException {
        // Function.apply cannot throw SQLException either, so it goes through the same wrap
        // mapping.
        try {
            return connection(schema);
        } catch (SQLException e) {
            throw wrap(e);
        }
    }
    
    /**
     * Maps a SQLException to an unchecked exception, always keeping the original as the cause so
     * the SQLState stays readable.
     */
    static RuntimeException wrap(SQLException e) {
        if (e instanceof SQLTransientConnectionException) {
            String sqlState = e.getSQLState();
            // A transient failure with no SQLState cannot be classified, so it falls back to
            // RuntimeException.
            if (sqlState == null) {
                return new RuntimeException(e);
            }
            // Only transient connection failures get specific types: SQLState 08003 becomes
            // IllegalArgumentException and 08004 becomes IllegalStateException. Every other state,
            // including 08001, stays a plain RuntimeException.
            return switch(sqlState) {
                case "08001"-> 
                    new RuntimeException(e);
                case "08003"->
                    new IllegalArgumentException(e);
                case "08004"->
                    new IllegalStateException(e);
                default->
                    new RuntimeException(e);
            };
        } else {
            return new RuntimeException(e);
        }
    }
}
