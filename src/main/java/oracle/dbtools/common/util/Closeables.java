package oracle.dbtools.common.util;

/**
 * Closes resources where a failure to close must not hide what went before.
 */
public final class Closeables {

    private Closeables() {
    }

    /**
     * Closes each resource that is not null, ignoring the errors of closing.
     */
    public static void close(AutoCloseable... resources) {
        for (AutoCloseable resource : resources) {
            try {
                if (resource != null) {
                    resource.close();
                }
            } catch (Exception e) {
                // closing is best effort
            }
        }
    }
}
