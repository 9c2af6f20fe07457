/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.retrier;

/**
 * How failed calls are retried. The stand-in client makes no remote calls, so nothing is retried.
 */
public class RetryConfiguration {
    public static final RetryConfiguration SDK_DEFAULT_RETRY_CONFIGURATION = new RetryConfiguration();
}
