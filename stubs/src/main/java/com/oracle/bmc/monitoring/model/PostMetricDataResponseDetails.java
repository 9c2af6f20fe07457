/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.monitoring.model;

import java.util.List;

/**
 * What a post answers: the metrics it received and those it failed.
 */
public class PostMetricDataResponseDetails {
    private final int receivedMetricsCount;
    private final List<MetricDataDetails> failedMetrics;

    public PostMetricDataResponseDetails(final int receivedMetricsCount, final List<MetricDataDetails> failedMetrics) {
        this.receivedMetricsCount = receivedMetricsCount;
        this.failedMetrics = failedMetrics;
    }

    public Integer getFailedMetricsCount() {
        return failedMetrics.size();
    }

    public List<MetricDataDetails> getFailedMetrics() {
        return failedMetrics;
    }

    @Override
    public String toString() {
        return String.format("received %d metrics, %d failed", receivedMetricsCount, failedMetrics.size());
    }
}
