/*
 * Routes each Log call to one java.util.logging Logger named after this class, through a single
 * shared instance. The methods that take a Throwable log its message together with its stack
 * trace, at WARNING or SEVERE.
 */
package oracle.dbtools.common.di;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * The log used where no log was handed in: the java.util.logging logger named after this class.
 */
public final class FallbackLog implements Log {

    private static final FallbackLog INSTANCE = new FallbackLog();

    private final Logger logger = Logger.getLogger(FallbackLog.class.getName());

    private FallbackLog() {
    }

    public static Log log() {
        return INSTANCE;
    }

    @Override
    public void fine(String message) {
        logger.fine(message);
    }

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void warning(String message) {
        logger.warning(message);
    }

    @Override
    public void warning(Throwable thrown) {
        // Passing the Throwable as the third argument keeps its stack trace in the log record; its
        // message, which may be null, becomes the log text.
        logger.log(Level.WARNING, thrown.getMessage(), thrown);
    }

    @Override
    public void severe(String message) {
        logger.severe(message);
    }

    @Override
    public void severe(Throwable thrown) {
        logger.log(Level.SEVERE, thrown.getMessage(), thrown);
    }

    @Override
    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }
}
