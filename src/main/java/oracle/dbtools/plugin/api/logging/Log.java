/*
 * Logging calls for plug-ins: messages at four levels, throwables at warning or severe, and a
 * check whether a level is logged.
 */
package oracle.dbtools.plugin.api.logging;

import java.util.logging.Level;

/**
 * Diagnostics log of a plug-in.
 */
public interface Log {

    void fine(String message);

    void info(String message);

    void warning(String message);

    void warning(Throwable thrown);

    void severe(String message);

    void severe(Throwable thrown);

    boolean isLoggable(Level level);
}
