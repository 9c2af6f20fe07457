package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The hosts-to-service-name file of a configuration folder, {@code hosts_servicename}: one
 * {@code host=service} line for each host, the service name that the host's database is reached by.
 * Hosts are kept in lower case.
 */
public final class HostsToServiceName {

    /** The modification time of a file that does not exist. */
    public static final Long FILE_NOT_EXIST = Long.valueOf(-1L);

    private static final String FILE_NAME = "hosts_servicename";

    private final Path                path;
    private final Map<String, String> mapping;
    private final long                lastModified;

    private HostsToServiceName(Path path, Map<String, String> mapping, long lastModified) {
        this.path = path;
        this.mapping = mapping;
        this.lastModified = lastModified;
    }

    public static boolean hasHostServicenameFile(Path folder) {
        return Files.isRegularFile(folder.resolve(FILE_NAME));
    }

    /**
     * Reads the file of the configuration folder.
     *
     * @return the mapping, or null when the folder has no such file
     */
    public static HostsToServiceName read(Path folder) throws IOException {
        Path file = folder.resolve(FILE_NAME);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        long lastModified = Files.getLastModifiedTime(file).toMillis();
        Properties lines = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            lines.load(in);
        }
        Map<String, String> mapping = new LinkedHashMap<>();
        for (String host : lines.stringPropertyNames()) {
            mapping.put(host.toLowerCase(), lines.getProperty(host).trim());
        }
        return new HostsToServiceName(file, mapping, lastModified);
    }

    /**
     * Service names by host.
     */
    public Map<String, String> mapping() {
        return mapping;
    }

    /**
     * The modification time of the file when it was read, in milliseconds.
     */
    public long lastModfiedTime() {
        return lastModified;
    }

    public Path path() {
        return path;
    }
}
