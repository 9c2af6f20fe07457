package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The hosts-to-service-name file of a configuration folder, read again whenever its modification
 * time changes.
 */
public class HostsToServiceNameCache {

    private final Log  log;
    private final Path configFolder;
    private HostsToServiceName data;

    public HostsToServiceNameCache(Log log, Path configFolder) {
        this.log = log;
        this.configFolder = configFolder;
    }

    /**
     * The file's current mapping, or null when the folder has no such file or it cannot be read.
     */
    public synchronized HostsToServiceName getData() {
        try {
            if (data == null || !Files.exists(data.path())
                    || Files.getLastModifiedTime(data.path()).toMillis() != data.lastModfiedTime()) {
                data = HostsToServiceName.read(configFolder);
            }
        } catch (IOException e) {
            log.warning(e);
            data = null;
        }
        return data;
    }
}
