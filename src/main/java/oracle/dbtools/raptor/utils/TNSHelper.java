package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.core.tns.OracleConfiguration;

/**
 * Finds and reads tnsnames.ora files.
 */
public final class TNSHelper {

    private static final String TNSNAMES_ORA = "tnsnames.ora";

    private TNSHelper() {
    }

    /**
     * The tnsnames.ora in the folder named by the environment variable TNS_ADMIN, or else in
     * $ORACLE_HOME/network/admin; null when neither has one.
     */
    public static String getTnsnamesFile() {
        String oracleHome = System.getenv("ORACLE_HOME");
        String[] folders = {System.getenv("TNS_ADMIN"), oracleHome == null ? null : Path.of(oracleHome, "network", "admin").toString()};
        for (String folder : folders) {
            if (folder != null && Files.isRegularFile(Path.of(folder, TNSNAMES_ORA))) {
                return Path.of(folder, TNSNAMES_ORA).toString();
            }
        }
        return null;
    }

    /**
     * The entries of the file that parse, one for each alias.
     */
    public static List<TCPTNSEntry> parseTnsFile(Reader reader) throws IOException {
        List<TCPTNSEntry> entries = new ArrayList<>();
        OracleConfiguration.read(reader).filter(OracleConfiguration.Entry::isValid).forEach(entry -> {
            for (String name : entry.names()) {
                entries.add(new TCPTNSEntry(name, entry.valueAsConfiguration().valueToString()));
            }
        });
        return entries;
    }

    /**
     * The entry of the alias, in any case, in the file {@link #getTnsnamesFile()} finds; null when
     * there is no file or no such alias.
     */
    public static TCPTNSEntry getEntry(String alias) throws IOException {
        String file = getTnsnamesFile();
        if (file == null) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(Path.of(file))) {
            for (TCPTNSEntry entry : parseTnsFile(reader)) {
                if (entry.getName().equalsIgnoreCase(alias)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
