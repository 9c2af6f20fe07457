/*
 * Drives AccessLog and Heartbeat directly in this JVM. The first test scans a folder of mixed good
 * and malformed lines and checks which status counts reach the transmitter after a flush. The
 * second runs the heartbeat thread until the static shutdown flag is set. Both tests read the same
 * recording transmitter.
 */
package oracle.dbtools.ords.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The access log and the heartbeat, through the reporter that main wires to them, with a
 * transmitter that keeps what it is sent.
 */
class AccessLogTest {
    /**
     * The list is synchronized because the heartbeat thread appends to it while the test thread
     * reads its size.
     */
    final List<MetricDataCount> sent = Collections.synchronizedList(new ArrayList<>());
    final MetricTransmitter transmitter = new MetricTransmitter() {
        @Override
        public void send(final MetricDataCount data) {
            sent.add(data);
        }

        @Override
        public void send(final List<MetricDataCount> data) {
            sent.addAll(data);
        }
    };

    @Test
    void badLinesAreSkipped(@TempDir final Path logs) throws Exception {
        // Rounded down to whole seconds because log times have second precision, so the value scan
        // returns can be compared exactly.
        final long now = System.currentTimeMillis() / 1000 * 1000;
        final String good = OrdsMetricsTest.line(now - 2000, 200, 1, "h");
        // Besides the 200 and 500 lines, the file holds junk, a line of another layout, an ISO
        // timestamp, a byte count too large to parse, and a 404 line with no final line break.
        Files.writeString(logs.resolve("access.log"), good
                + "not an access log line\n"
                + "127.0.0.1 - - [17/Dec/2025:20:29:00 +0000] \"GET / HTTP/1.1\" 200 512 \"-\" \"curl/8.0\"\n"
                + good.replaceFirst("\\[[^]]*]", "[2025-12-17T20:29:00Z]")
                + good.replace(" 512 ", " 99999999999 ")
                + OrdsMetricsTest.line(now - 1000, 500, 1, "h")
                + OrdsMetricsTest.line(now, 404, 1, "h").trim());
        final MetricReporter reporter = new MetricReporter(transmitter, null, new StatusCodeList(), false);

        // Only the 200 and 500 lines are taken; the scan returns the time of the 500 line, so the
        // unterminated 404 line is not counted.
        assertEquals(now - 1000, new AccessLog(reporter, logs.toFile(), now - 7200_000, Long.MAX_VALUE, false).scan());
        // Counts are sent to the transmitter only when the reporter is flushed.
        reporter.flush();
        assertEquals(List.of("HttpStatus200", "HttpStatus500"), sent.stream().map(MetricDataCount::getName).toList());
    }

    @Test
    void heartbeatSendsUntilShutdown() throws Exception {
        final Heartbeat heartbeat = new Heartbeat(new MetricReporter(transmitter, "app.", new StatusCodeList("200"), false), 50);
        heartbeat.setDaemon(true);
        heartbeat.start();
        try {
            // Waits about two seconds at most for two heartbeats, checking every 20 ms.
            for (int i = 0; i < 100 && sent.size() < 2; i++) {
                Thread.sleep(20);
            }
            // shuttingDown is static and shared by every test in the JVM, so finally resets it.
            OrdsMetrics.shuttingDown.set(true);
            heartbeat.join(1000);
            assertFalse(heartbeat.isAlive());
        }
        finally {
            OrdsMetrics.shuttingDown.set(false);
        }
        assertTrue(sent.size() >= 2);
        assertEquals("app.Heartbeat", sent.get(0).getName());
    }
}
