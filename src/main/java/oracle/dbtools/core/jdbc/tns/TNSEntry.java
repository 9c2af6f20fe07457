package oracle.dbtools.core.jdbc.tns;

/**
 * One entry of a tnsnames.ora file.
 */
public class TNSEntry {

    private final String connectionDescriptor;

    TNSEntry(String connectionDescriptor) {
        this.connectionDescriptor = connectionDescriptor;
    }

    /**
     * The text after {@code alias =}, without comments, such as {@code (DESCRIPTION=...)}.
     */
    public String getConnectionDescriptor() {
        return connectionDescriptor;
    }
}
