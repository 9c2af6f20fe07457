package oracle.dbtools.ords.metrics;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Reads the metadata of this compute instance from the instance metadata service. The system
 * property ords.metrics.metadata.url gives another address of the service.
 */
public class InstanceMetadata {
    static final String METADATA_URL_PROPERTY = "ords.metrics.metadata.url";
    private static final String METADATA_URL = "http://169.254.169.254/opc/v2/instance/";

    public static InstanceInfo collect() throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) URI.create(System.getProperty(METADATA_URL_PROPERTY, METADATA_URL)).toURL().openConnection();
        conn.setRequestProperty("Authorization", "Bearer Oracle");
        try (InputStream in = conn.getInputStream()) {
            return new ObjectMapper().readValue(in, InstanceInfo.class);
        }
    }
}
