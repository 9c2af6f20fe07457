/*
 * Reports a fixed product name and version through one shared instance; both values are literals
 * in the code.
 */
package oracle.dbtools.common.version;

/**
 * The product's name and version.
 */
public final class Version {

    public static final Version INSTANCE = new Version();

    private Version() {
    }

    public String getProductName() {
        return "dbtools";
    }

    public String getVersion() {
        return "1.0-SNAPSHOT";
    }
}
