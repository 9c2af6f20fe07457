package oracle.dbtools.ords.metrics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the access log files of a directory, oldest first, and passes their records to the
 * reporter. Files whose name starts with '.', such as the state file, are not logs. Only whole
 * lines are read; the offset reached in each file is kept, so a later read continues there.
 */
public class AccessLog {
    private static final Logger log = LoggerFactory.getLogger(AccessLog.class);

    private static final long POLL_INTERVAL = 1000;

    private final MetricReporter reporter;
    private final File logDir;
    private final long start;
    private final long end;
    private final boolean verbose;
    private final Map<File, Long> offsets = new HashMap<>();
    private long lastTimestamp;

    public AccessLog(final MetricReporter reporter, final File logDir, final long start, final long end, final boolean verbose) {
        this.reporter = reporter;
        this.logDir = logDir;
        this.start = start;
        this.end = end;
        this.verbose = verbose;
    }

    /**
     * Reads the records in the files now and returns the timestamp of the last one, or 0 if there
     * is none.
     */
    public long scan() {
        read();
        return lastTimestamp;
    }

    /**
     * Reads the lines written after the scan, and the files that appear, until the program shuts
     * down. Returns the timestamp of the last record.
     */
    public long tail() {
        while (!OrdsMetrics.shuttingDown.get()) {
            try {
                Thread.sleep(POLL_INTERVAL);
            }
            catch (InterruptedException e) {
                break;
            }
            final long last = lastTimestamp;
            read();
            // The monitoring service refuses data points older than two hours, so they are not
            // held: the seconds before the last record are complete, and a quiet log sends all.
            if (lastTimestamp > last) {
                reporter.flush(lastTimestamp);
            }
            else {
                reporter.flush();
            }
        }
        return lastTimestamp;
    }

    private void read() {
        final File[] files = logDir.listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (final File file : files) {
            long offset = offsets.getOrDefault(file, 0L);
            // A file written before the start time holds no record to send.
            if (file.lastModified() < start || file.length() == offset) {
                continue;
            }
            // A file that got shorter was replaced, so it is read again from its beginning.
            if (file.length() < offset) {
                offset = 0;
            }
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                in.skipNBytes(offset);
                final ByteArrayOutputStream line = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != -1) {
                    if (c == '\n') {
                        offset += line.size() + 1;
                        process(line.toString(StandardCharsets.UTF_8));
                        line.reset();
                    }
                    else {
                        line.write(c);
                    }
                }
            }
            catch (IOException e) {
                log.warn("Cannot read {}: {}", file, e.getMessage());
            }
            offsets.put(file, offset);
        }
    }

    private void process(final String line) {
        try {
            // Records up to the start time were sent before: the start is the time of the last
            // record of the previous run.
            if (AccessLogRecord.getTimestamp(line) <= start) {
                return;
            }
            final AccessLogRecord record = AccessLogRecord.getLogRecord(line);
            if (record == null || record.timestamp() > end) {
                return;
            }
            if (verbose) {
                log.info("{}", record);
            }
            reporter.emit(record);
            lastTimestamp = record.timestamp();
        }
        catch (RuntimeException e) {
            log.warn("Invalid access log record: {}: {}", e.getMessage(), line);
        }
    }
}
