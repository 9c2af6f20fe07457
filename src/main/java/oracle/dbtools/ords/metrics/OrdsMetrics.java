/*
 * Runs as a command-line job that turns web-server access-log records into metrics sent to OCI
 * Monitoring, remembering across runs how far it got. It loads options from a fixed config file
 * and then from the arguments. It takes an exclusive lock on a state file in the log directory, so
 * only one instance runs per directory. It picks a start time from the -s option, the saved
 * timestamp or a two-hour floor. It then wires a transmitter, a reporter and an optional
 * heartbeat, scans and optionally tails the logs, flushes, and saves the newest record time. The
 * static shuttingDown flag is set by the shutdown hook, which then waits for main to finish.
 */
package oracle.dbtools.ords.metrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrdsMetrics {
    private static final Logger log = LoggerFactory.getLogger(OrdsMetrics.class);

    /**
     * Holds one line: the newest processed record time in epoch milliseconds, as decimal text.
     */
    private static final String ORDS_METRICS_STATE_FILE = ".ords-metric";
    private static final String ORDS_METRICS_CONF_FILE = "/etc/ords-metrics.conf";
    private static final String DEFAULT_LOG_DIR = "/var/log/ords/access";
    static final String DEFAULT_NAMESPACE = "dbtools_ords";
    static final String DEFAULT_RESOURCE_GROUP = "ords";
    private static final int DEFAULT_HEARTBEAT_INTERVAL = 60;
    private static final String DEFAULT_CODE_LIST = "100-599";

    private static final char OPT_LOGDIR = 'd';
    private static final char OPT_NAMESPACE = 'n';
    private static final char OPT_RESOURCE = 'r';
    private static final char OPT_COMPARTMENT = 'c';
    private static final char OPT_PROFILE = 'p';
    private static final char OPT_PROJECT = 'P';
    private static final char OPT_FLEET = 'F';
    private static final char OPT_START = 's';
    private static final char OPT_END = 'e';
    private static final char OPT_HEARTBEAT = 'b';
    private static final char OPT_HOSTNAME = 'H';
    private static final char OPT_VERBOSE = 'v';
    private static final char OPT_PREFIX = 'a';
    private static final char OPT_NOWAIT = 'q';
    private static final char OPT_INCLUDE = 'i';
    private static final char OPT_TIME = 't';

    /**
     * Timestamp read from the state file, left at 0 when the file is empty or unreadable; compared
     * at the end so the file is rewritten only when the run got further.
     */
    private static long recordTime = 0;
    static final AtomicBoolean shuttingDown = new AtomicBoolean(false);

    public static void main(String[] args) {
        Config opt = new Config(OrdsMetrics.class.getSimpleName());

        opt.addOption(OPT_LOGDIR, "logdir", "Log directory", true, DEFAULT_LOG_DIR, false);
        opt.addOption(OPT_NAMESPACE, "namespace", "OCI metrics namespace", true, DEFAULT_NAMESPACE, false);
        opt.addOption(OPT_RESOURCE, "resource", "OCI metrics resource group", true, DEFAULT_RESOURCE_GROUP, false);
        opt.addOption(OPT_COMPARTMENT, "compartment", "OCI metrics compartment", true);
        opt.addOption(OPT_PROFILE, "profile", "OCI profile", true);
        opt.addOption(OPT_PROJECT, "project", "OCI project", true, null, false, true);
        opt.addOption(OPT_FLEET, "fleet", "OCI fleet", true, null, false, true);
        opt.addOption(OPT_PREFIX, "prefix", "Metrics name prefix", true);
        opt.addOption(OPT_START, "start", "Scan log files with start time", true, null, false, true);
        opt.addOption(OPT_END, "end", "Scan log files with end time", true, null, false, true);
        opt.addOption(OPT_HEARTBEAT, "heartbeat", "Heartbeat interval in second, 0 to disable",
                true, String.valueOf(DEFAULT_HEARTBEAT_INTERVAL), false);
        opt.addOption(OPT_HOSTNAME, "hostname", "Hostname (default is FQDN of the local host)", true);
        opt.addOption(OPT_INCLUDE, "include", "A comma separated list of status code or range of code to include, eg 200,500-599", true, DEFAULT_CODE_LIST, false);
        opt.addOption(OPT_VERBOSE, "verbose", "Verbose mode");
        opt.addOption(OPT_NOWAIT, "nowait", "Exit after processing existing records");
        opt.addOption(OPT_TIME, "time", "Send response time metrics (in milliseconds)");

        // The config file is loaded before the arguments, so argument values are applied after it.
        // A missing file is skipped, and a read failure only logs a warning.
        try {
            if (Files.exists(Path.of(ORDS_METRICS_CONF_FILE))) {
                opt.load(ORDS_METRICS_CONF_FILE);
            }
        } catch (IOException e) {
            log.warn("Cannot load {}: {}", ORDS_METRICS_CONF_FILE, e.getMessage());
        }
        try {
            opt.load(args);
        } catch (IllegalArgumentException e) {
            // A help request reaches this point as a parse exception whose message names -h or -?;
            // it prints usage and exits 0, while any other parse error exits 2.
            if (e.getMessage().contains("-h") ||
                    e.getMessage().contains("-?")) {
                System.out.println(opt.usage());
                System.exit(0);
            }
            System.err.println(e.getMessage());
            System.err.println(opt.usage());
            System.exit(2);
        }
        opt.logOptions();

        File logDir = Path.of(opt.getString(OPT_LOGDIR)).toFile();
        String compartment = opt.getString(OPT_COMPARTMENT);
        String project = opt.getString(OPT_PROJECT);
        String fleet = opt.getString(OPT_FLEET);
        // The defaults 0 and Long.MAX_VALUE leave the range open at either end; 0 is later treated
        // as "no start given".
        long startDate = opt.getDate(OPT_START, 0);
        long endDate = opt.getDate(OPT_END, Long.MAX_VALUE);
        int heartbeatSec = opt.getInt(OPT_HEARTBEAT, DEFAULT_HEARTBEAT_INTERVAL);
        boolean verbose = opt.getSwitch(OPT_VERBOSE);

        // Keeping the state file beside the logs means the lock, and the saved position, belong to
        // that log directory.
        Path stateFile = Path.of(logDir.getPath(), ORDS_METRICS_STATE_FILE);
        RandomAccessFile file = null;
        FileLock lock = null;
        try {
            Files.createDirectories(stateFile.getParent());
            file = new RandomAccessFile(stateFile.toFile(), "rw");
            // tryLock returns null instead of blocking when another process holds the lock. The
            // file stays open so the lock lasts until the process ends.
            lock = file.getChannel().tryLock();
            // The saved timestamp is always read, for the comparison at the end, but becomes the
            // start only when no -s start was given, since 0 is the default meaning "unset".
            if (file.length() > 0) {
                try {
                    recordTime = Long.parseLong(file.readLine());
                    startDate = startDate == 0 ? recordTime : startDate;
                } catch (Exception e) {
                    log.warn("Cannot read timestamp from state file: {}", e.getMessage());
                }
            }
        } catch (FileNotFoundException e) {
            log.error("Cannot create state file under log directory {}: {}", logDir, e.getMessage());
            System.exit(3);
        } catch (Exception e) {
            log.error("Cannot lock state file: {}", e.getMessage());
            System.exit(4);
        }
        if (lock == null) {
            log.error("Another instance of ords-metrics is running. Existing.");
            System.exit(5);
        }

        // Never scan records older than two hours
        long twoHoursAgo = System.currentTimeMillis() - 7200000;
        // Example: at now = 10,000,000 ms the floor is 2,800,000, so a saved start of 1,000,000 is
        // raised to 2,800,000, while 9,000,000 is kept.
        if (startDate < twoHoursAgo) {
            startDate = twoHoursAgo;
        }

        // getHostName() runs only when no -H is given.
        String hostname = opt.isSet(OPT_HOSTNAME) ? opt.getString(OPT_HOSTNAME) : getHostName();
        String namespace = opt.getString(OPT_NAMESPACE);
        String resource = opt.getString(OPT_RESOURCE);
        boolean useFleet = false;

        // Setting both project and fleet makes them the namespace and resource group and drops the
        // need for a compartment. Otherwise a compartment is required, and its absence exits with
        // code 1.
        if (project != null && fleet != null) {
            namespace = project;
            resource = fleet;
            useFleet = true;
        } else if (compartment == null) {
            System.err.println("-" + OPT_COMPARTMENT + " compartment option is required on this host");
            System.exit(1);
        }
        OCIMetricTransmitter transmitter = null;
        try {
            transmitter = new OCIMetricTransmitter(compartment, namespace, resource, hostname, opt.getString(OPT_PROFILE), useFleet);
        } catch (IOException e) {
            log.error("OCI metrics initialization failed: {}", e.getMessage());
            System.exit(2);
        }
        // Codes outside the -i list are filtered by StatusCodeList, and the default 100-599 covers
        // every standard HTTP status.
        MetricReporter reporter = new MetricReporter(transmitter, opt.getString(OPT_PREFIX), new StatusCodeList(opt.getString(OPT_INCLUDE)), opt.getSwitch(OPT_TIME));
        Thread mainThread = Thread.currentThread();
        // The hook joins the main thread, so after a signal the JVM does not exit until main has
        // flushed metrics and written the state file.
        Runtime.getRuntime().addShutdownHook(
                new Thread(() -> {
                    log.info("shutting down");
                    shuttingDown.set(true);
                    try {
                        mainThread.join();
                    } catch (InterruptedException e) {
                        log.warn("main thread join interrupted");
                    }
                }));

        // A heartbeat of 0 disables it; otherwise seconds become milliseconds, for example 60
        // gives 60000. As a daemon thread it cannot keep the JVM alive once main returns.
        if (heartbeatSec != 0) {
            Heartbeat heartbeat = new Heartbeat(reporter, heartbeatSec * 1000);
            heartbeat.setDaemon(true);
            heartbeat.start();
        }
        log.info("start timestamp: {}", startDate);

        AccessLog accessLog = new AccessLog(reporter, logDir, startDate, endDate, verbose);

        // scan reports the newest record time it processed; without -q, tail continues from there
        // and its result replaces that value.
        long lastRecordTime = accessLog.scan();
        if (! opt.getSwitch(OPT_NOWAIT)) {
            lastRecordTime = accessLog.tail();
        }

        // Flushing before the timestamp is saved means records are marked done only after their
        // metrics have been handed to the transmitter.
        reporter.flush();

        // Truncating first matters when the new text is shorter than the old. Without it, writing
        // "900" over "1234" would leave "9004" in the file.
        if (lastRecordTime > recordTime) {
            try {
                file.setLength(0);
                file.writeBytes(String.valueOf(lastRecordTime));
                file.close();
            } catch (IOException e) {
                log.warn("Cannot write timestamp to state file");
            }
        }

        log.info("Ords metrics completed");
    }

    /**
     * Returns the canonical, normally fully qualified, name of the local host. A lookup failure is
     * rethrown unchecked, which ends main because nothing catches it there.
     */
    static String getHostName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }
}
