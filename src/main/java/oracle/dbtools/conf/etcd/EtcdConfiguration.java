/*
 * Loads configuration settings from an etcd v3 key-value store over HTTP and answers lookups from
 * them. The constructor derives the range and authentication endpoints from the configuration URI
 * and gets an etcd client from WebClients. It then POSTs a range request for the globalConfig key,
 * placed under the ETCD_ORDS_PREFIX environment prefix when one is set, and parses the reply
 * through EtcdConfigurationReader into a Configuration with the overrides applied. get,
 * getPassword and propertyNames delegate to that parsed Configuration. Its connection and read
 * timeout settings are applied to the per-host requests that mapHost builds later. Non-200 replies
 * and socket timeouts surface as EtcdConfigurationException or its authentication subtype.
 */
package oracle.dbtools.conf.etcd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.HasOverrides;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClient;
import oracle.dbtools.web.client.WebClients;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

public class EtcdConfiguration implements Configuration, HasOverrides {

    private final WebClient client;
    /**
     * Parsed remote settings; stays null when webClients is null or etcdClient returns no client,
     * and timeout() treats null as absent.
     */
    private final Configuration conf;
    private final TimeDuration connectionTimeout;
    /**
     * Range endpoint shared by the initial fetch and by mapHost.
     */
    private final URI getEtcdUri;
    private final Map<String, String> overrides;
    private final TimeDuration readTimeout;
    private final SecureEntropy secureEntropy;
    private static final String CONFIG_URL_CONNECTION_TIMEOUT = "config.url.connection.timeout";
    private static final String CONFIG_URL_READ_TIMEOUT = "config.url.read.timeout";
    private static final String ETCD_AUTH_PATH = "auth/authenticate";
    private static final String ETCD_KEY = "globalConfig";
    private static final String ETCD_PREFIX = "ETCD_ORDS_PREFIX";
    private static final String ETCD_RANGE_PATH = "kv/range";
    private static final String ETCD_VERSION = "v3";

    /**
     * Create an etcd configuration. Identified by etcd configure key.
     *
     * @param log Logger for diagnostics
     * @param webClients WebClients provider
     * @param configurationUri remote configuration URI
     * @param wallet Wallet to locate the remote configuration URL key name.
     * @param overrides Map of override lookup keys/values
     * @throws IOException on unknown error with remote configuration source
     */
    public EtcdConfiguration(Log log, WebClients webClients, URI configurationUri, Wallet wallet,
            Map<String, String> overrides) throws IOException {

        Configuration conf = null;
        WebClient client = null;
        URI baseUri = configurationUri.resolve("/");
        URI authEtcdUri = buildUri(configurationUri, "/v3/auth/authenticate", log);
        this.getEtcdUri = buildUri(configurationUri, "/v3/kv/range", log);
        // getEtcdUri and secureEntropy must be set before fetchConfiguration runs, since
        // requestConfigs reads both.
        this.secureEntropy = SecureEntropy.getInstance();

        if (webClients != null) {
            client = webClients.etcdClient(baseUri, authEtcdUri, wallet);
            EtcdConfigurationResponse response = client != null ? fetchConfiguration(client, log) : null;
            conf = response != null ? response.conf(overrides) : null;
        }

        // conf must be assigned before the timeouts below because timeout() reads the conf field,
        // so the initial fetch runs without these timeouts.
        this.overrides = overrides;
        this.conf = conf;
        this.client = client;
        this.connectionTimeout = timeout(CONFIG_URL_CONNECTION_TIMEOUT);
        this.readTimeout = timeout(CONFIG_URL_READ_TIMEOUT);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }

        EtcdConfiguration other = (EtcdConfiguration) obj;

        // secureEntropy is left out of equality and hashCode, so instances differing only in it
        // compare equal.
        return Objects.equals(this.overrides, other.overrides) &&
                Objects.equals(this.client, other.client) &&
                Objects.equals(this.getEtcdUri, other.getEtcdUri) &&
                Objects.equals(this.conf, other.conf) &&
                Objects.equals(this.connectionTimeout, other.connectionTimeout) &&
                Objects.equals(this.readTimeout, other.readTimeout);
    }

    @Override
    public String get(String name) {
        return conf.get(name);
    }

    @Override
    public String get(String name, String defaultValue) {
        return conf.get(name, defaultValue);
    }

    @Override
    public String getPassword(String name) {
        return conf.getPassword(name);
    }

    /**
     * Looked up from the environment on every call; null means keys are sent without a prefix.
     */
    public String getPrefix() {
        return System.getenv(ETCD_PREFIX);
    }

    @Override
    public int hashCode() {
        return Objects.hash(overrides, client, getEtcdUri, conf, connectionTimeout, readTimeout);
    }

    public WebRequest mapHost(String host, Boolean shouldRefresh) throws IOException {

        if (host != null) {
            // With prefix ords and host h1 the looked-up key is ords/h1; without a prefix it is
            // just h1.
            String jsonBody = getPrefix() != null ? createJsonBody(getPrefix() + "/" + host) : createJsonBody(host);
            WebRequest.Builder request;

            // Closing a ByteArrayInputStream has no effect, so the body stays readable after the
            // try block.
            try (ByteArrayInputStream requestBodyStream = new ByteArrayInputStream(jsonBody.getBytes(StandardCharsets.UTF_8))) {
                request = client.post(getEtcdUri, requestBodyStream);
            }
            if (connectionTimeout != null) {
                request.connectionTimeout(connectionTimeout);
            }
            if (readTimeout != null) {
                request.readTimeout(readTimeout);
            }
            return request.shouldRefresh(shouldRefresh).build();
        }
        // A null host yields no request.
        return null;
    }

    @Override
    public Map<String, String> overrides() {
        return overrides;
    }

    @Override
    public Iterable<String> propertyNames() {
        return conf.propertyNames();
    }

    public WebRequest requestConfigs(WebClient client, Log log) throws IOException {
        String jsonBody = getPrefix() != null ? createJsonBody(getPrefix() + "/" + ETCD_KEY) : createJsonBody(ETCD_KEY);

        WebRequest request;
        try (ByteArrayInputStream requestBodyStream = new ByteArrayInputStream(jsonBody.getBytes(StandardCharsets.UTF_8))) {
            // Uses the passed client rather than the field, which lets the constructor call this
            // before client is assigned; each request gets a fresh random identifier through ecid.
            request = client.post(getEtcdUri, requestBodyStream)
                .ecid(secureEntropy.randomIdentifier())
                .build();
        }
        return request;
    }

    private WebRequest.Builder addTo(WebRequest.Builder request, String value) {
        request.setHeader("shouldRefresh", value);
        return request;
    }

    private URI buildUri(URI baseUri, String path, Log log) throws IOException {
        try {
            // Appends path to the base URI's own path and keeps its scheme, authority, query and
            // fragment.
            return new URI(
                baseUri.getScheme(),
                baseUri.getAuthority(),
                baseUri.getPath() + path,
                baseUri.getQuery(),
                baseUri.getFragment());
        } catch (URISyntaxException e) {
            log.warning("Error creating etcd client due to invalid URI syntax" + e.getMessage());
            throw new IOException("Invalid URI syntax", e);
        }
    }

    private String createJsonBody(String key) {
        // etcd's v3 JSON gateway expects keys in Base64, and the Base64 alphabet has no quote or
        // backslash, so the key needs no JSON escaping in the format string.
        String encodedKey = Base64.getEncoder().encodeToString(key.getBytes());
        return String.format("{\"key\": \"%s\"}", encodedKey);
    }

    private EtcdConfigurationResponse fetchConfiguration(WebClient client, Log log) throws IOException {

        WebRequest request = requestConfigs(client, log);
        try {
            WebResponse response = request.call();
            // Only a 200 with a mappable body returns; a body the reader turns into null (empty,
            // no kvs entries, no value) raises EtcdConfigurationException.
            if (200 == response.status()) {

                try (InputStream content = response.body()) {
                    EtcdConfigurationReader reader = new EtcdConfigurationReader();
                    EtcdConfigurationResponse etcdConfigurationResponse = reader.readEtcdConfiguration(content);
                    if (etcdConfigurationResponse == null) {
                        throw new EtcdConfigurationException(response);
                    }
                    return etcdConfigurationResponse;
                }
            } else {
                // handleErrorResponse always throws, so the return null below is reached by no
                // path.
                handleErrorResponse(response);
            }
        } catch (SocketTimeoutException e) {
            throw new EtcdConfigurationException(request, e);
        }
        return null;
    }

    private void handleErrorResponse(WebResponse response) throws EtcdConfigurationException {
        switch (response.status()) {
            // Bad request, unauthorized and forbidden are all reported as authentication failures;
            // any other non-200 status is a generic configuration failure.
            case 400:
            case 401:
            case 403:
                throw new EtcdConfigurationAuthenticationException(response);
            default:
                throw new EtcdConfigurationException(response);
        }
    }

    private TimeDuration timeout(String name) {
        // Null when conf is absent or the setting is unset, leaving the request's own defaults in
        // place.
        return (conf != null && conf.get(name) != null)? TimeDuration.parse(conf.get(name)) : null;
    }
}
