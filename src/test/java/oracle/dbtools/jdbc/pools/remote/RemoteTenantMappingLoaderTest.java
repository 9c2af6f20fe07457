/*
 * Serves a remote configuration over local HTTP and checks how RemoteTenantMappingLoader turns
 * each host's answer into a pool locator. The base path /conf returns the global settings. Paths
 * ending in a host name return a pool description, a 404, a 500 or a delayed answer, and answer
 * records the ECID header of each host request. Each test gets a new server on a free port and a
 * new loader, and the server is stopped after the test.
 */
package oracle.dbtools.jdbc.pools.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationContext.ConfigurationState;
import oracle.dbtools.conf.VersionedConfiguration;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.jdbc.pools.JDBCPool;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;

class RemoteTenantMappingLoaderTest {

    private static final Log LOG = FallbackLog.log();

    /**
     * The handler runs on executor threads while the test reads the list, so a copy-on-write list
     * is used.
     */
    private final List<String> ecids = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private RemoteTenantMappingLoader loader;

    @BeforeEach
    void serve() throws IOException {
        // Port 0 asks for any free port; a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached thread pool keeps the delayed answer from blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/conf", this::answer);
        server.start();
        RemoteConfiguration remote = new RemoteConfiguration(LOG, URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/conf"));
        loader = new RemoteTenantMappingLoader(LOG, new JDBCTenantMappings(), remote,
                new ConfigurationContext(LOG, ConfigurationState.REMOTE, null, remote), SecureEntropy.getInstance());
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // This global body is the default, so /conf and slow.example both return it.
        String body = "{\"db.username\": \"GLOBAL\", \"jdbc.MaxLimit\": 10}";
        int status = 200;
        // The explicit answer names the pool, its tenant, its settings, a container and a schema,
        // and it carries an ETag.
        if (path.endsWith("/explicit.example")) {
            exchange.getResponseHeaders().set("ETag", "\"v7\"");
            body = "{\"database\": {\"pool\": {\"name\": \"acme-prod\", \"tenant\": \"acme-corp\", "
                    + "\"settings\": {\"jdbc.MaxLimit\": 50}}, \"container\": \"CDB1\", \"schema\": \"HR\"}}";
        } else if (path.endsWith("/implicit.example")) {
            // The implicit answer gives only a pool name, leaving the tenant to be derived from
            // it.
            body = "{\"database\": {\"pool\": {\"name\": \"a-b-c\"}}}";
        } else if (path.endsWith("/broken.example")) {
            status = 500;
        } else if (path.endsWith("/slow.example")) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (!path.equals("/conf")) {
            status = 404;
        }
        // Only host lookups are recorded, so the list counts host requests and not reads of the
        // global settings.
        if (!path.equals("/conf")) {
            ecids.add(exchange.getRequestHeaders().getFirst("ECID"));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The body length is known in advance, so it is sent as the fixed content length.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    void mapsHostsToRemotePoolsWithExplicitAndImplicitTenants() throws IOException {
        JDBCPoolLocator explicit = loader.locator(new TenantMappingIdentifier("explicit.example")).get();
        // The id text includes the pool type, the container, the schema type and the schema.
        assertEquals("acme-prod [poolType=REMOTE, container=CDB1, schemaType=ORDS, schema=HR]", explicit.id().toString());
        assertEquals("acme-corp", explicit.tenant().get().toString());
        // The pool's own setting of 50 overrides the global 10, and db.username still comes from
        // the global settings.
        assertEquals("50", explicit.conf().get("jdbc.MaxLimit"));
        assertEquals("GLOBAL", explicit.conf().get("db.username"));
        // The ETag is kept, quotes included, as the configuration version.
        assertEquals("\"v7\"", ((VersionedConfiguration) explicit.conf()).version().toString());
        // The pool filter gives the locator's tenant to a pool that was built without one.
        JDBCPool pool = explicit.poolFilter().apply(JDBCPool.builder(explicit.id()).build());
        assertEquals("acme-corp", pool.tenant().get().toString());

        JDBCPoolLocator implicit = loader.locator(new TenantMappingIdentifier("implicit.example")).get();
        // Without an explicit tenant, the pool name a-b-c gives the tenant a-b.
        assertEquals("a-b", implicit.tenant().get().toString());
        assertEquals("10", implicit.conf().get("jdbc.MaxLimit"));

        // Each host request sent an ECID of 32 lower-case hex digits, and the two values differ.
        assertEquals(2, ecids.size());
        assertTrue(ecids.get(0).matches("[0-9a-f]{32}"), ecids.get(0));
        assertNotEquals(ecids.get(0), ecids.get(1));
    }

    @Test
    void aHostNotFoundIsEmptyAndOtherFailuresThrow() throws IOException {
        // A 404 gives an empty Optional rather than an exception.
        assertFalse(loader.locator(new TenantMappingIdentifier("missing.example")).isPresent());

        RemoteURLMappingException e = assertThrows(RemoteURLMappingException.class,
                () -> loader.locator(new TenantMappingIdentifier("broken.example")));
        // The 500 status surfaces in the exception message.
        assertTrue(e.getMessage().contains("HTTP Status Code: 500"), e.getMessage());

        String property = "sun.net.client.defaultReadTimeout";
        // This JDK property sets the default read timeout of URL connections; 200 ms is shorter
        // than the handler's one-second sleep. It is cleared in finally so other tests keep the
        // default.
        System.setProperty(property, "200");
        try {
            e = assertThrows(RemoteURLMappingException.class, () -> loader.locator(new TenantMappingIdentifier("slow.example")));
            assertInstanceOf(SocketTimeoutException.class, e.getCause());
        } finally {
            System.clearProperty(property);
        }

        // Without a remote configuration the loader makes no request and finds nothing.
        RemoteTenantMappingLoader unbound = new RemoteTenantMappingLoader(LOG, new JDBCTenantMappings(), null,
                new ConfigurationContext(LOG, ConfigurationState.REMOTE, null, null), SecureEntropy.getInstance());
        assertFalse(unbound.locator(new TenantMappingIdentifier("explicit.example")).isPresent());
    }
}
