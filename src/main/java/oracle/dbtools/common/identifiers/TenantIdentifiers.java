package oracle.dbtools.common.identifiers;

/**
 * Makes tenant identifiers.
 */
public final class TenantIdentifiers {

    private TenantIdentifiers() {
    }

    /**
     * The identifier of the tenant named.
     */
    public static TenantIdentifier valueOf(final String name) {
        return new TenantIdentifier() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
