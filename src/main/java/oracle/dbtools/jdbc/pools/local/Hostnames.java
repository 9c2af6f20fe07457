package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The hostnames file of a pool folder, {@code hostnames}: the hosts the pool serves, one a line.
 * Hosts are kept in lower case; blank lines are skipped.
 */
public final class Hostnames {

    private static final String FILE_NAME = "hostnames";

    private final Path         file;
    private final List<String> hosts;

    private Hostnames(Path file, List<String> hosts) {
        this.file = file;
        this.hosts = hosts;
    }

    public static boolean hasHostnames(Path poolFolder) {
        return Files.isRegularFile(poolFolder.resolve(FILE_NAME));
    }

    public static Hostnames read(Path poolFolder) throws IOException {
        Path file = poolFolder.resolve(FILE_NAME);
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank()) {
                hosts.add(line.trim().toLowerCase());
            }
        }
        return new Hostnames(file, hosts);
    }

    public Iterable<String> hosts() {
        return hosts;
    }

    /**
     * Equal when read from the same file with the same hosts.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Hostnames && file.equals(((Hostnames) other).file) && hosts.equals(((Hostnames) other).hosts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, hosts);
    }
}
