package oracle.dbtools.common.config.db;

import oracle.jdbc.OracleDriver;

/**
 * What a {@link ConnectionFactory} opens connections through.
 */
public enum ConnectionFactoryType {
    /**
     * The Oracle thin JDBC driver.
     */
    DRIVER(OracleDriver.class);

    private final Class<?> factoryType;

    ConnectionFactoryType(Class<?> factoryType) {
        this.factoryType = factoryType;
    }

    public Class<?> factoryType() {
        return factoryType;
    }
}
