/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.monitoring;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.monitoring.model.MetricDataDetails;
import com.oracle.bmc.monitoring.requests.PostMetricDataRequest;
import com.oracle.bmc.monitoring.responses.PostMetricDataResponse;
import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client of the monitoring service. Nothing is sent over the network: each posted metric is
 * written as one line of JSON to standard output, and the answer tells what was received.
 */
public class MonitoringClient {
    private String endpoint = "https://telemetry.localhost";

    private MonitoringClient() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(final String endpoint) {
        this.endpoint = endpoint;
    }

    public PostMetricDataResponse postMetricData(final PostMetricDataRequest request) {
        final List<MetricDataDetails> metrics = request.getPostMetricDataDetails().getMetricData();
        for (final MetricDataDetails metric : metrics) {
            System.out.println(metric);
        }
        return new PostMetricDataResponse(UUID.randomUUID().toString(), new PostMetricDataResponseDetails(metrics.size(), Collections.emptyList()));
    }

    public void close() {
    }

    public static class Builder {
        public Builder configuration(final ClientConfiguration configuration) {
            return this;
        }

        public MonitoringClient build(final AbstractAuthenticationDetailsProvider provider) {
            return new MonitoringClient();
        }
    }
}
