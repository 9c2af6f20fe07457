/*
 * Resolves a tenant mapping identifier to a remote pool locator by asking the remote configuration
 * service about the identifier's host. It yields empty when no remote configuration was injected
 * or when `mapHost` offers no request for the host. Each lookup sends the request with a fresh
 * random ECID and requires HTTP 200. It parses the body into a RemoteMapping and wraps it in a
 * RemotePoolLocator carrying the response entity version. Mapping errors flagged as not-found are
 * logged and become empty, while the rest propagate.
 */
package oracle.dbtools.jdbc.pools.remote;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMappingLoaderBase;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.JDBCDataSourceLoader;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

@Provides
@ApplicationScoped
@Priority(1001)
public class RemoteTenantMappingLoader extends  JDBCTenantMappingLoaderBase implements TenantMappingLoader, JDBCDataSourceLoader{

    /**
     * One reader instance is reused for every response.
     */
    private final RemoteMappingReader       reader;
    private final RemoteConfiguration       remoteConfiguration;
    private final ConfigurationContext      configurationContext;
    private final SecureEntropy secureEntropy;
    
    @Inject
    RemoteTenantMappingLoader(final Log log, final  JDBCTenantMappings mappings, final @Optional  RemoteConfiguration remoteConfiguration, ConfigurationContext configurationContext, SecureEntropy secureEntropy) {
    	super(log,mappings);
        this.remoteConfiguration = remoteConfiguration;
        this.reader = new RemoteMappingReader();
        this.configurationContext = configurationContext;
        this.secureEntropy = secureEntropy;
    }

    @Override
    public java.util.Optional<JDBCPoolLocator> locator(final TenantMappingIdentifier id) throws IOException {
        if (this.remoteConfiguration != null) {
            try {
                final String host = TenantMappingIdentifier.host(id);
                final WebRequest hostMappingRequest = this.remoteConfiguration.mapHost(host);
                if (hostMappingRequest != null) {
                	
                	// Each lookup gets its own random identifier, attached to a modified copy of
                	// the host request.
                	final String ecid = secureEntropy.randomIdentifier(); // XXX: Should we make ECID part of the
                													  // TenantMappingIdentifier
                	final WebRequest withECID = hostMappingRequest.modify().ecid(ecid).build();
                    try {
                        final WebResponse response = withECID.call();
                        if (response.status() != 200) {
                            throw new RemoteURLMappingException(host, response);
                        }
                        // The response body is closed once the mapping has been read, even if
                        // parsing fails.
                        try (final InputStream content = response.body()) {
                            final RemoteMapping mapping = this.reader.readMappingResult(content);
                            return java.util.Optional.of(locator(mapping, response.entityVersion()));
                        }
                    } catch (SocketTimeoutException timeoutException) {
                        throw new RemoteURLMappingException(host, withECID, timeoutException);
                    }
                }
            } catch (RemoteURLMappingException e) {
                // Only the not-found case is swallowed and logged, and the method then returns
                // empty; any other status or timeout is rethrown to the caller.
                if (!e.isNotFound()) {
                    throw e;
                }
                e.log(this.log());
            }
        }
        return java.util.Optional.empty();
    }

    /**
     * Every successful lookup creates a new locator; the constructor rejects a configuration
     * context that is not in REMOTE state.
     */
    private JDBCPoolLocator locator(final RemoteMapping mapping, HttpEntityVersion entityVersion) {
        return new RemotePoolLocator(mapping, entityVersion, this.configurationContext);
    }

}
