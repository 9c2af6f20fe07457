package oracle.dbtools.ords.metrics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Counts equal data points and hands them on as lists of MetricDataCount. At most size distinct
 * data points are held; when the buffer is full, all of them are handed on.
 */
public class MetricBuffer {
    private final int size;
    private final Consumer<List<MetricDataCount>> consumer;
    private final Map<MetricData, MetricDataCount> points = new LinkedHashMap<>();

    public MetricBuffer(final int size, final Consumer<List<MetricDataCount>> consumer) {
        this.size = size;
        this.consumer = consumer;
    }

    public void add(final MetricData data) {
        final MetricDataCount point = points.get(data);
        if (point != null) {
            point.increment();
            return;
        }
        if (points.size() >= size) {
            flush();
        }
        points.put(data, new MetricDataCount(data, 1));
    }

    // push the data points older than timestamp
    public void flush(final long timestamp) {
        final List<MetricDataCount> older = new ArrayList<>();
        for (final Iterator<MetricDataCount> it = points.values().iterator(); it.hasNext(); ) {
            final MetricDataCount point = it.next();
            if (point.getTimestamp() < timestamp) {
                older.add(point);
                it.remove();
            }
        }
        consumer.accept(older);
    }

    // push all data points
    public void flush() {
        consumer.accept(new ArrayList<>(points.values()));
        points.clear();
    }
}
