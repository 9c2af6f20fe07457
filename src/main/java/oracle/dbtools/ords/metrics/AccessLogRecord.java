/*
 * Parses one access-log line into an immutable record of request fields, plus a tenant id taken
 * from the host token and an optional APEX app id. getLogRecord tries the twelve-field layout
 * first, falls back to the eleven-field one, and returns null for lines that match neither.
 * getTimestamp reads only the bracketed time through a looser pattern, so a caller can get a
 * line's time without parsing every field. toString renders the record as JSON.
 */
package oracle.dbtools.ords.metrics;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public record AccessLogRecord(String clientIP, String user, long timestamp, String request, int statusCode, int responseSize, long responseTime, String tenantId, String requestId, String apexAppId) {
    private static final Logger log = LoggerFactory.getLogger(AccessLogRecord.class);
    /**
     * Reads the bracketed log time: day, abbreviated month name, year, clock time and a numeric
     * zone offset. The offset is what lets Instant.from resolve an absolute instant.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MMM/yyyy:HH:mm:ss Z");
    private static final Pattern pattern = Pattern.compile("(\\S+) (\\S+) \\[([^]]*)] \"(.+?)\" (\\d{3}) (\\d+|-) \"(.*?)\" \"(.*?)\" (\\d+) (\\S+) (\\S+)");
    /**
     * Same fields as the pattern above plus a twelfth token, the APEX app id, and a trailing ".*",
     * so a line with more tokens after it still matches.
     */
    private static final Pattern pattern24 = Pattern.compile("(\\S+) (\\S+) \\[([^]]*)] \"(.+?)\" (\\d{3}) (\\d+|-) \"(.*?)\" \"(.*?)\" (\\d+) (\\S+) (\\S+) (\\S+).*");
    /**
     * Captures the word characters before the first hyphen of a host containing ".adb."; for
     * example "abc-x1.adb.region" yields tenant "abc".
     */
    private static final Pattern hostPattern = Pattern.compile("(\\w+)-\\S*\\.adb\\..*");
    private static final Pattern timestampPattern = Pattern.compile("(\\S+) (\\S+) \\[([^]]*)] .*");

    static AccessLogRecord getLogRecord(final String logLine) {
        int version = 24;
        // Parses a line of the access log; falls back to the older format without the APEX app id
        Matcher matcher = pattern24.matcher(logLine);
        // version records which pattern matched, so that group 12 is read only when the line has
        // it.
        if (!matcher.matches()) {
            version = 23;
            matcher = pattern.matcher(logLine);
        }
        if (matcher.matches()) {
            final String clientIP = matcher.group(1);
            final String user = matcher.group(2);
            final String timestampStr = matcher.group(3);
            final String request = matcher.group(4);
            final int statusCode = Integer.parseInt(matcher.group(5));
            // A size written as "-" is stored as 0.
            final int responseSize = matcher.group(6).equals("-") ? 0 : Integer.parseInt(matcher.group(6));
            final long responseTime = Long.parseLong(matcher.group(9));
            // Groups 7 and 8, the two quoted fields, are matched but not kept; group 10 is the
            // host token the tenant id comes from.
            final String host = matcher.group(10);

            final Matcher hostMatcher = hostPattern.matcher(host);
            // A host that does not fit hostPattern gives tenant "-".
            final String tenantId = hostMatcher.matches() ? hostMatcher.group(1) : "-";
            // The regex accepts any text without "]" here, so text the formatter rejects raises
            // DateTimeParseException from this method.
            final long timestamp = Instant.from(dateFormatter.parse(timestampStr)).toEpochMilli();

            final String requestId = matcher.group(11);
            final String apexAppId;
            if (version == 24) {
                apexAppId = matcher.group(12);
            }
            else {
                // Older-format lines have no app id, so "-" is used, matching the tenant fallback.
                apexAppId = "-";
            }

            return new AccessLogRecord(clientIP, user, timestamp, request, statusCode, responseSize, responseTime, tenantId, requestId, apexAppId);
        }
        else {
            log.warn("Invalid access log record format: {}", logLine);
            // Callers must check for null; the rejected line is logged at warn.
            return null;
        }
    }

    static long getTimestamp(final String logLine) {
        // Reads only the timestamp of a line in the access log
        final Matcher matcher = timestampPattern.matcher(logLine);
        if (matcher.matches()) {
            final String timestampStr = matcher.group(3);
            return Instant.from(dateFormatter.parse(timestampStr)).toEpochMilli();
        }
        else {
            log.warn("Invalid access log record timestamp format: {}", logLine);
            // 0, the epoch itself, is returned for a line with no bracketed time.
            return 0;
        }
    }

    @Override
    public String toString() {
        // Builds a fresh ObjectMapper on every call; if serialization fails, the returned text
        // still carries the timestamp so the record can be traced.
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.writeValueAsString(this);
        }
        catch (JsonProcessingException e) {
            return String.format("Error converting object to JSON: %s; record timestamp: %d", e.getMessage(), timestamp);
        }
    }
}
