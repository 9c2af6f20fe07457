package oracle.dbtools.conf.remote;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClient;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

/**
 * A configuration read from a remote URL: a GET of the URL answers the settings as one JSON object,
 * and a GET of the URL followed by {@code /<host>} answers the mapping of that host.
 */
public class RemoteConfiguration implements Configuration {

    private final WebClient     client;
    private final URI           uri;
    private final Configuration conf;

    /**
     * Reads the configuration.
     *
     * @throws IOException when the URL does not answer the settings
     */
    public RemoteConfiguration(Log log, URI uri) throws IOException {
        this.client = WebClient.builder(log, uri).build();
        this.uri = uri;
        WebResponse response = client.get(uri).build().call();
        if (response.status() != 200) {
            throw new WebRequestException("Cannot read the configuration at " + uri + ", HTTP Status Code: " + response.status(), response);
        }
        try (InputStream body = response.body()) {
            this.conf = new ObjectMapper().readValue(body, JSONConfiguration.class);
        }
    }

    /**
     * The request for the mapping of the host, not yet sent; null for a null host.
     */
    public WebRequest mapHost(String host) throws IOException {
        return host == null ? null : client.get(URI.create(uri + "/" + host)).build();
    }

    @Override
    public String get(String name) {
        return conf.get(name);
    }

    @Override
    public Iterable<String> propertyNames() {
        return conf.propertyNames();
    }
}
