/*
 * Keeps a host, the mapping file that named it and that file's modification time as fixed values,
 * made only through the of factory and read back only in toString.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.plugin.api.conf.HostContext;

/**
 * A host, with the mapping file that mapped it and that file's modification time.
 */
public final class HostContextImpl implements HostContext {

    private final String host;
    private final Path   file;
    private final long   lastModified;

    private HostContextImpl(String host, Path file, long lastModified) {
        this.host = host;
        this.file = file;
        this.lastModified = lastModified;
    }

    /**
     * Returns the interface type, so callers depend on HostContext alone; lastModified is stored
     * as given, unchecked against the file.
     */
    public static HostContext of(String host, Path file, long lastModified) {
        return new HostContextImpl(host, file, lastModified);
    }

    @Override
    public String toString() {
        return "HostContextImpl [host=" + host + ", file=" + file + ", lastModified=" + lastModified + "]";
    }
}
