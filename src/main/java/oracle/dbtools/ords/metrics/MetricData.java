/*
 * Immutable metric sample: tenant, name, value and epoch-millisecond timestamp.
 */
package oracle.dbtools.ords.metrics;

public record MetricData(String tenant, String name, double value, long timestamp) {
}
