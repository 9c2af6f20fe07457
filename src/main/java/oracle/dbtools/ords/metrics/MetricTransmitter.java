/*
 * Sink for metric data, taking one counted sample or a batch.
 */
package oracle.dbtools.ords.metrics;

import java.util.List;

public interface MetricTransmitter {
    void send(final MetricDataCount data);

    void send(final List<MetricDataCount> data);
}
