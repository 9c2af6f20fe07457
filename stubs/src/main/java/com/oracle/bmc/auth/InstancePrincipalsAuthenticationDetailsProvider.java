/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.auth;

/**
 * Sign-in as the compute instance the program runs on. A plain stand-in: it holds nothing.
 */
public class InstancePrincipalsAuthenticationDetailsProvider implements AbstractAuthenticationDetailsProvider {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public InstancePrincipalsAuthenticationDetailsProvider build() {
            return new InstancePrincipalsAuthenticationDetailsProvider();
        }
    }
}
