package oracle.dbtools.core.jdbc.tns;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.core.tns.OracleConfiguration;

/**
 * The entries of a tnsnames.ora file, in file order. Aliases are held upper-cased, as the file's
 * aliases ignore case.
 */
public class TNSNames {

    private final Map<String, TNSEntry> entries;

    private TNSNames(Map<String, TNSEntry> entries) {
        this.entries = entries;
    }

    /**
     * Reads the file; an entry that doesn't parse is kept with a null {@link TNSEntry}.
     */
    public static TNSNames read(InputStream in) {
        Map<String, TNSEntry> entries = new LinkedHashMap<>();
        OracleConfiguration.read(new InputStreamReader(in, StandardCharsets.UTF_8)).forEach(entry -> {
            TNSEntry tnsEntry = entry.isValid() ? new TNSEntry(entry.valueAsConfiguration().valueToString()) : null;
            for (String name : entry.names()) {
                entries.put(name.toUpperCase(Locale.ROOT), tnsEntry);
            }
        });
        return new TNSNames(entries);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * The entry of the alias, in any case; null when it is missing or doesn't parse.
     */
    public TNSEntry getTNSEntry(String alias) {
        return entries.get(alias.toUpperCase(Locale.ROOT));
    }

    /**
     * The aliases, upper-cased, in file order.
     */
    public Collection<String> nsNames() {
        return entries.keySet();
    }
}
