/*
 * Pairs a metric sample with a mutable count, which the OCI transmitter sends as the datapoint
 * count; getters pass through to the sample and increment raises the count by one.
 */
package oracle.dbtools.ords.metrics;

public class MetricDataCount {
    private final MetricData data;

    private int count;

    public MetricDataCount(final MetricData data, final int count) {
        this.data = data;
        this.count = count;
    }

    public String getTenant() {
        return data.tenant();
    }

    public String getName() {
        return data.name();
    }

    public double getValue() {
        return data.value();
    }

    public long getTimestamp() {
        return data.timestamp();
    }

    int getCount() {
        return count;
    }

    public void increment() {
        ++count;
    }
}
