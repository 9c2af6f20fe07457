package oracle.dbtools.plugin.api.jdbc;

import java.sql.SQLTransientConnectionException;

/**
 * The schema is not available to connect to. Its SQLState is 08003, so
 * {@link JDBCDataSource#apply(String)} reports it as an IllegalArgumentException.
 */
public class SchemaNotAvailableException extends SQLTransientConnectionException {

    public SchemaNotAvailableException(String reason) {
        super(reason, "08003");
    }
}
