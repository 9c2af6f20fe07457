package oracle.dbtools.ords.metrics;

/**
 * Sends the heartbeat metric, named prefix + "Heartbeat", every interval milliseconds until the
 * program shuts down.
 */
public class Heartbeat extends Thread {
    static final String HEARTBEAT_KEY = "Heartbeat";

    private final MetricReporter reporter;
    private final long interval;

    public Heartbeat(final MetricReporter reporter, final long interval) {
        super("heartbeat");
        this.reporter = reporter;
        this.interval = interval;
    }

    @Override
    public void run() {
        while (!OrdsMetrics.shuttingDown.get()) {
            reporter.emit(HEARTBEAT_KEY);
            try {
                Thread.sleep(interval);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }
}
