/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.monitoring.responses;

import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;

/**
 * The answer to a post, with the id the service gave the request.
 */
public class PostMetricDataResponse {
    private final String opcRequestId;
    private final PostMetricDataResponseDetails postMetricDataResponseDetails;

    public PostMetricDataResponse(final String opcRequestId, final PostMetricDataResponseDetails postMetricDataResponseDetails) {
        this.opcRequestId = opcRequestId;
        this.postMetricDataResponseDetails = postMetricDataResponseDetails;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public PostMetricDataResponseDetails getPostMetricDataResponseDetails() {
        return postMetricDataResponseDetails;
    }
}
