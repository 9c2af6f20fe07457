/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc;

import com.oracle.bmc.retrier.RetryConfiguration;

/**
 * Settings of a client; the retry configuration is not used.
 */
public class ClientConfiguration {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder retryConfiguration(final RetryConfiguration retryConfiguration) {
            return this;
        }

        public ClientConfiguration build() {
            return new ClientConfiguration();
        }
    }
}
