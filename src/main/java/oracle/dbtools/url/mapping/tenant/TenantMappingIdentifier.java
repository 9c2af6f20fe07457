package oracle.dbtools.url.mapping.tenant;

/**
 * Identifies the tenant mapping a request asks for: the host it was made for.
 */
public final class TenantMappingIdentifier {

    private final String host;

    public TenantMappingIdentifier(String host) {
        this.host = host;
    }

    /**
     * The host of the identifier.
     */
    public static String host(TenantMappingIdentifier id) {
        return id.host;
    }
}
