/*
 * Turns access-log records into per-status-code metrics held in a MetricBuffer whose output is the
 * transmitter's send, while single keyed events go straight to the transmitter. Names start with
 * the prefix, empty when null; flush pushes what the buffer holds.
 */
package oracle.dbtools.ords.metrics;

public class MetricReporter {
    static final String HTTP_STATUS_PREFIX = "HttpStatus";

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final MetricTransmitter transmitter;
    private final String prefix;
    private final StatusCodeList includeCodes;
    private final boolean respTime;
    private final MetricBuffer buf;

    public MetricReporter(final MetricTransmitter transmitter, final String prefix, final StatusCodeList codes, final boolean respTime) {
        this.transmitter = transmitter;
        this.prefix = prefix == null ? "" : prefix;
        this.includeCodes = codes;
        this.respTime = respTime;
        buf = new MetricBuffer(DEFAULT_BUFFER_SIZE, transmitter::send);
    }

    // use the default status code list
    MetricReporter(final MetricTransmitter transmitter, final String prefix) {
        this(transmitter, prefix, new StatusCodeList(), false);
    }

    public void emit(final AccessLogRecord record) {
        final int statusCode = record.statusCode();
        if (!includeCodes.contain(statusCode)) {
            return;
        }

        // Prefix "ords." and status 404 give "ords.HttpStatus404". The value is the response time
        // when respTime is set, else 1 per request.
        final String name = String.format("%s%s%d", prefix, HTTP_STATUS_PREFIX, statusCode);
        buf.add(new MetricData(record.tenantId(), name, respTime ? record.responseTime() : 1.0, record.timestamp()));
    }

    public void emit(final String key) {
        final String name = prefix.isEmpty() ? key : String.format("%s%s", prefix, key);
        // Sent at once with a null tenant, the current time and count 1, bypassing the buffer.
        transmitter.send(new MetricDataCount(new MetricData(null, name, 1.0, System.currentTimeMillis()), 1));
    }

    public void flush(final long timestamp) {
        buf.flush(timestamp);
    }

    // push all buffered metrics
    public void flush() {
        buf.flush();
    }
}
