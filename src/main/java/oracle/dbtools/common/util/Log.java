package oracle.dbtools.common.util;

/**
 * The log of a class.
 */
public final class Log {

    private Log() {
    }

    public static Log get(Class<?> type) {
        return new Log();
    }
}
