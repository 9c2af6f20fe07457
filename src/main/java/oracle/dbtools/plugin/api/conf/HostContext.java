package oracle.dbtools.plugin.api.conf;

/**
 * Information about the host that a request was made for.
 */
public interface HostContext {
}
