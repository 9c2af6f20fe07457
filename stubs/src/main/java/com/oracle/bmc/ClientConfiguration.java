/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc;

import com.oracle.bmc.retrier.RetryConfiguration;

/**
 * Settings of a client; the retry configuration is kept and not used.
 */
public class ClientConfiguration {
    private final RetryConfiguration retryConfiguration;

    private ClientConfiguration(final RetryConfiguration retryConfiguration) {
        this.retryConfiguration = retryConfiguration;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private RetryConfiguration retryConfiguration;

        public Builder retryConfiguration(final RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        public ClientConfiguration build() {
            return new ClientConfiguration(retryConfiguration);
        }
    }
}
