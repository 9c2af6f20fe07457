/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.auth;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Sign-in with a profile of the OCI config file: ~/.oci/config, or the file the OCI_CONFIG_FILE
 * environment variable names. The file holds a
 * section headed [PROFILE] for each profile.
 */
public class ConfigFileAuthenticationDetailsProvider implements AbstractAuthenticationDetailsProvider {
    public ConfigFileAuthenticationDetailsProvider(final String profile) throws IOException {
        final String configFile = System.getenv("OCI_CONFIG_FILE");
        final Path path = configFile != null ? Path.of(configFile) : Path.of(System.getProperty("user.home"), ".oci", "config");
        if (!Files.isRegularFile(path)) {
            throw new IOException("OCI config file not found: " + path);
        }
        for (final String line : Files.readAllLines(path)) {
            if (line.trim().equals("[" + profile + "]")) {
                return;
            }
        }
        throw new IOException(String.format("No profile named %s in %s", profile, path));
    }
}
