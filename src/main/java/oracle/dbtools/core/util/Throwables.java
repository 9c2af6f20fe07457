package oracle.dbtools.core.util;

/**
 * Helpers for exceptions.
 */
public final class Throwables {

    private Throwables() {
    }

    /**
     * @return the message of the throwable, its class and text when it has none, or null for null
     */
    public static String message(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
    }
}
