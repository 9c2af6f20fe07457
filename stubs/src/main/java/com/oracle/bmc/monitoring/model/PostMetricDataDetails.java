/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.monitoring.model;

import java.util.List;

/**
 * The metrics of one post.
 */
public class PostMetricDataDetails {
    private final List<MetricDataDetails> metricData;

    private PostMetricDataDetails(final List<MetricDataDetails> metricData) {
        this.metricData = metricData;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<MetricDataDetails> getMetricData() {
        return metricData;
    }

    public static class Builder {
        private List<MetricDataDetails> metricData;

        public Builder metricData(final List<MetricDataDetails> metricData) {
            this.metricData = metricData;
            return this;
        }

        public PostMetricDataDetails build() {
            return new PostMetricDataDetails(metricData);
        }
    }
}
