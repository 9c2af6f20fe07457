/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.auth;

/**
 * Gives a client the details it signs in with.
 */
public interface AbstractAuthenticationDetailsProvider {
}
