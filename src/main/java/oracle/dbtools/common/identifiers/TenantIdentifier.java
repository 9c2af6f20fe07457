package oracle.dbtools.common.identifiers;

/**
 * Identifies a tenant; made by {@link TenantIdentifiers#valueOf(String)}, its text is its name.
 */
public interface TenantIdentifier {
}
