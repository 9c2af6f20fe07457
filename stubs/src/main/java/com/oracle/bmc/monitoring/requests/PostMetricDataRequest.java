/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.monitoring.requests;

import com.oracle.bmc.monitoring.model.PostMetricDataDetails;

/**
 * A request to post metrics.
 */
public class PostMetricDataRequest {
    private final PostMetricDataDetails postMetricDataDetails;

    private PostMetricDataRequest(final PostMetricDataDetails postMetricDataDetails) {
        this.postMetricDataDetails = postMetricDataDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PostMetricDataDetails getPostMetricDataDetails() {
        return postMetricDataDetails;
    }

    /**
     * Gives the class name followed by the metric list and throws when no details were set, while
     * the SDK request prints each field by name.
     */
    @Override
    public String toString() {
        return "PostMetricDataRequest" + postMetricDataDetails.getMetricData();
    }

    public static class Builder {
        private PostMetricDataDetails postMetricDataDetails;

        public Builder postMetricDataDetails(final PostMetricDataDetails postMetricDataDetails) {
            this.postMetricDataDetails = postMetricDataDetails;
            return this;
        }

        public PostMetricDataRequest build() {
            return new PostMetricDataRequest(postMetricDataDetails);
        }
    }
}
