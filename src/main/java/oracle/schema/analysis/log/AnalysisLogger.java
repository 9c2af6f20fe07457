package oracle.schema.analysis.log;

import java.util.logging.Logger;

/**
 * The analysis log, over java.util.logging: log writes at FINE, logInfo at INFO and logError at
 * SEVERE.
 */
public class AnalysisLogger {
	private static final Logger LOGGER = Logger.getLogger("oracle.schema.analysis");

	private AnalysisLogger() {
	}

	/**
	 * All loggers share the one analysis log.
	 */
	public static AnalysisLogger createLogger(Class<?> cls) {
		return new AnalysisLogger();
	}

	public static void log(String message) {
		LOGGER.fine(message);
	}

	public static void logInfo(String message) {
		LOGGER.info(message);
	}

	public static void logError(String message) {
		LOGGER.severe(message);
	}
}
