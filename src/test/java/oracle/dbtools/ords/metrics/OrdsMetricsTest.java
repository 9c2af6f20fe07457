/*
 * Launches the tool's main class in a child JVM with the test's classpath, on a temporary log
 * folder and an OCI config file that has DEFAULT and TEST profiles. Each JSON line on the child's
 * stdout is read as one posted metric, and stderr is collected from a file. line builds the
 * access-log lines that AccessLogTest also uses; points flattens datapoints into sortable strings;
 * state reads .ords-metric, where the tool saves the time of the last line it took. The tests
 * cover counting by status, resuming from the state file, follow mode ended by a signal, instance
 * metadata, a given host name, the instance lock, and a missing profile.
 */
package oracle.dbtools.ords.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs OrdsMetrics as its users do, in a child JVM, on log files written from the current clock.
 * The monitoring stand-in prints each posted metric as a line of JSON.
 */
class OrdsMetricsTest {
    /**
     * Matches the bracketed time in line(); Z prints the UTC offset as +0000.
     */
    private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("dd/MMM/yyyy:HH:mm:ss Z");
    private static final ObjectMapper mapper = new ObjectMapper();

    @TempDir
    Path tmp;
    Path logs;
    long now;

    record Run(int exit, List<JsonNode> metrics, String stderr) {
    }

    @BeforeEach
    void setUp() throws IOException {
        logs = Files.createDirectory(tmp.resolve("logs"));
        // The TEST profile lets -p TEST resolve, while -p MISSING finds no profile.
        Files.writeString(tmp.resolve("config"), "[DEFAULT]\nregion=us-ashburn-1\n\n[TEST]\nregion=us-phoenix-1\n");
        // Rounded down to whole seconds because log times drop milliseconds, so the expected
        // timestamps match exactly.
        now = System.currentTimeMillis() / 1000 * 1000;
    }

    static String line(final long time, final int status, final long responseTime, final String host) {
        // The status is followed by a byte count of 512; the response time and the host come after
        // the user agent, and the response time becomes the datapoint value.
        return String.format("10.0.0.1 - [%s] \"GET /ords/hr/emp/ HTTP/1.1\" %d 512 \"-\" \"curl/8.0\" %d %s req-1%n",
                LOG_TIME.format(Instant.ofEpochMilli(time).atOffset(ZoneOffset.UTC)), status, responseTime, host);
    }

    private Path write(final String name, final long lastModified, final String... lines) throws IOException {
        final Path file = Files.writeString(logs.resolve(name), String.join("", lines));
        // Gives each file a modified time set by the test rather than by when it was written.
        file.toFile().setLastModified(lastModified);
        return file;
    }

    private ProcessBuilder command(final List<String> jvmOptions, final String... args) {
        // Uses the same java executable and classpath as the test JVM, so the child runs the
        // classes under test.
        final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(jvmOptions);
        command.add(OrdsMetrics.class.getName());
        command.addAll(List.of("-d", logs.toString()));
        command.addAll(List.of(args));
        // stderr goes to a file so an unread pipe can't fill and block the child; stdout is left
        // for the caller to read.
        final ProcessBuilder pb = new ProcessBuilder(command).redirectError(tmp.resolve("stderr").toFile());
        pb.environment().put("OCI_CONFIG_FILE", tmp.resolve("config").toString());
        return pb;
    }

    private Run run(final List<String> jvmOptions, final String... args) throws Exception {
        final Process p = command(jvmOptions, args).start();
        try {
            final List<JsonNode> metrics = new ArrayList<>();
            // Reads stdout until the child closes it; the preemptive timeout fails the test if the
            // child never exits.
            final byte[] out = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> p.getInputStream().readAllBytes());
            for (final String json : new String(out, StandardCharsets.UTF_8).split("\n")) {
                if (!json.isBlank()) {
                    metrics.add(mapper.readTree(json));
                }
            }
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            return new Run(p.exitValue(), metrics, Files.readString(tmp.resolve("stderr")));
        } finally {
            // destroyForcibly in finally means no child process outlives a failed assertion.
            p.destroyForcibly();
        }
    }

    /**
     * Each datapoint as "name@time=value*count", sorted.
     */
    static List<String> points(final List<JsonNode> metrics) {
        final List<String> points = new ArrayList<>();
        for (final JsonNode metric : metrics) {
            for (final JsonNode dp : metric.get("datapoints")) {
                // For example, two 200 lines at t1 with response time 35 become "HttpStatus200@<t1
                // millis>=35.0*2".
                points.add(String.format("%s@%d=%s*%d", metric.get("name").asText(),
                        OffsetDateTime.parse(dp.get("timestamp").asText()).toInstant().toEpochMilli(), dp.get("value").asText(), dp.get("count").asInt()));
            }
        }
        points.sort(null);
        return points;
    }

    private long state() throws IOException {
        // The state file holds one number, a time in epoch milliseconds.
        return Long.parseLong(Files.readString(logs.resolve(".ords-metric")));
    }

    @Test
    void scanCountsStatusesPerCode() throws Exception {
        // The three times lie 50, 33 and 16 minutes before now.
        final long t1 = now - 3000_000, t2 = now - 2000_000, t3 = now - 1000_000;
        write("access-1.log", now - 1500_000, line(t1, 200, 35, "h"), line(t1, 200, 35, "h"), line(t2, 404, 7, "h"), line(t2, 503, 1200, "h"));
        write("access-2.log", now, line(t3, 200, 35, "h"), line(t3, 200, 40, "h"), line(t3, 201, 5, "h"));

        // With -i 200,500-599 the 404 and 201 lines are left out; the same status, time and value
        // merge into one count, while different values stay separate datapoints.
        final Run run = run(List.of(), "-c", "ocid1.compartment.test", "-p", "TEST", "-q", "-b", "0", "-i", "200,500-599", "-t");
        assertEquals(0, run.exit());
        assertEquals(List.of("HttpStatus200@" + t1 + "=35.0*2", "HttpStatus200@" + t3 + "=35.0*1", "HttpStatus200@" + t3 + "=40.0*1",
                "HttpStatus503@" + t2 + "=1200.0*1"), points(run.metrics()));
        assertEquals("ocid1.compartment.test", run.metrics().get(0).get("compartmentId").asText());
        // The saved state is the time of the newest line, t3.
        assertEquals(t3, state());
    }

    @Test
    void secondRunResumesFromStateFile() throws Exception {
        final long t1 = now - 600_000, t2 = now - 300_000;
        final Path file = write("access.log", now, line(t1, 200, 1, "h"), line(t2, 404, 1, "h"));
        // The first run sends both lines and saves t2, so the second run reports only the appended
        // 500 line.
        assertEquals(2, run(List.of(), "-c", "c", "-p", "TEST", "-q", "-b", "0").metrics().size());

        Files.writeString(file, line(now, 500, 1, "h"), StandardOpenOption.APPEND);
        final Run run = run(List.of(), "-c", "c", "-p", "TEST", "-q", "-b", "0");
        assertEquals(List.of("HttpStatus500@" + now + "=1.0*1"), points(run.metrics()));
        assertEquals(now, state());
    }

    @Test
    void followPicksUpNewLinesAndStopsOnSigterm() throws Exception {
        final Path file = write("access-1.log", now, line(now - 60_000, 200, 1, "h"));
        // Without -q the child keeps watching the folder, which this test reads line by line.
        final Process p = command(List.of(), "-c", "c", "-p", "TEST", "-b", "0").start();
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(15), () -> {
                final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
                // Blocks until the first metric, from the line already in the file, is printed.
                assertTrue(out.readLine().contains("HttpStatus200"));

                Files.writeString(file, line(now, 404, 1, "h"), StandardOpenOption.APPEND);
                // A new file with a later modified time must also be picked up while the child is
                // following.
                write("access-2.log", System.currentTimeMillis() + 1000, line(now + 1000, 302, 1, "h"));
                final String lines = out.readLine() + out.readLine();
                assertTrue(lines.contains("HttpStatus404") && lines.contains("HttpStatus302"), lines);

                p.destroy();
                // destroy sends SIGTERM, and 143 is the usual exit status for it (128 + 15).
                assertEquals(143, p.waitFor());
            });
        } finally {
            p.destroyForcibly();
        }
        // Before exiting, the child saved the time of the newest line it took, from the second
        // file.
        assertEquals(now + 1000, state());
    }

    @Test
    void fleetModeReadsInstanceMetadata() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 only when the request has the Authorization value checked here, and 401
        // otherwise, so a successful run shows the tool sends that header.
        server.createContext("/opc/v2/instance/", exchange -> {
            final byte[] body = ("{\"region\":\"us-ashburn-1\",\"ociAdName\":\"xyz:US-ASHBURN-AD-1\",\"faultDomain\":\"FAULT-DOMAIN-2\","
                    + "\"regionInfo\":{\"realmKey\":\"oc1\",\"regionKey\":\"IAD\"},\"shape\":\"VM\"}").getBytes(StandardCharsets.UTF_8);
            final boolean signed = "Bearer Oracle".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(signed ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            write("access.log", now, line(now, 200, 1, "t1-node.adb.us-ashburn-1.example.com"));
            // The property points metadata lookups at the local server; the assertions show that
            // -P, -F and -H give the namespace, the resource group and the host.
            final Run run = run(List.of("-D" + InstanceMetadata.METADATA_URL_PROPERTY + "=http://127.0.0.1:" + server.getAddress().getPort() + "/opc/v2/instance/"),
                    "-P", "project", "-F", "fleet", "-H", "host1", "-q", "-b", "0");
            assertEquals(0, run.exit(), run.stderr());
            final JsonNode metric = run.metrics().get(0);
            assertEquals("project", metric.get("namespace").asText());
            assertEquals("fleet", metric.get("resourceGroup").asText());
            assertEquals("ocid1.compartment.oc1..<compartment-id-placeholder>", metric.get("compartmentId").asText());
            // FAULT-DOMAIN-2 is reported as 2, and the tenant t1 is taken from the start of the
            // log line's host.
            assertEquals(Map.of("host", "host1", "availabilityDomain", "xyz:US-ASHBURN-AD-1", "faultDomain", "2", "tenant", "t1"),
                    mapper.convertValue(metric.get("dimensions"), Map.class));
        }
        finally {
            server.stop(0);
        }
    }

    @Test
    void givenHostnameNeedsNoLocalHostLookup() throws Exception {
        write("access.log", now, line(now, 200, 1, "h"));
        // An empty hosts file leaves the local host name unresolvable.
        final Path hosts = Files.createFile(tmp.resolve("hosts"));
        // jdk.net.hosts.file makes the JDK resolve names from that file only, so the run succeeds
        // only if -H spares the lookup of the local host.
        final Run run = run(List.of("-Djdk.net.hosts.file=" + hosts), "-c", "c", "-p", "TEST", "-H", "host1", "-q", "-b", "0");
        assertEquals(0, run.exit(), run.stderr());
        assertEquals("host1", run.metrics().get(0).get("dimensions").get("host").asText());
    }

    @Test
    void secondInstanceExits5() throws Exception {
        // This JVM holds the lock on the state file, so the child can't take it and exits with
        // status 5.
        try (FileChannel channel = FileChannel.open(logs.resolve(".ords-metric"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = channel.lock()) {
            final Run run = run(List.of(), "-c", "c", "-p", "TEST", "-q", "-b", "0");
            assertEquals(5, run.exit());
            assertTrue(run.stderr().contains("Another instance of ords-metrics is running"));
        }
    }

    @Test
    void missingProfileExits2() throws Exception {
        write("access.log", now, line(now, 200, 1, "h"));
        // With an unknown profile, the child exits with status 2 before posting any metric.
        final Run run = run(List.of(), "-c", "c", "-p", "MISSING", "-q", "-b", "0");
        assertEquals(2, run.exit());
        assertTrue(run.stderr().contains("OCI metrics initialization failed: No profile named MISSING"));
        assertEquals(List.of(), run.metrics());
    }
}
