package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * File operations over {@link java.nio.file.Files}.
 */
public final class Files {

    private Files() {
    }

    public static boolean exists(Path path) {
        return java.nio.file.Files.exists(path);
    }

    public static boolean isDirectory(Path path) {
        return java.nio.file.Files.isDirectory(path);
    }

    public static InputStream inputStream(Path path) throws IOException {
        return java.nio.file.Files.newInputStream(path);
    }

    /**
     * Reads the file as UTF-8 text.
     */
    public static Reader reader(Path path) throws IOException {
        return java.nio.file.Files.newBufferedReader(path, StandardCharsets.UTF_8);
    }

    /**
     * Writes the file from its start, creating it or cutting it to what is written.
     */
    public static OutputStream outputStream(Path path) throws IOException {
        return java.nio.file.Files.newOutputStream(path);
    }

    /**
     * Creates the folder and the missing folders above it.
     */
    public static Path mkdirs(Path folder) throws IOException {
        return java.nio.file.Files.createDirectories(folder);
    }
}
