package oracle.dbtools.common.util;

import java.util.logging.Logger;

/**
 * The log of a class: the java.util.logging logger named after it.
 */
public final class Log {

    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    public static Log get(Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }
}
