/*
 * Tests EtcdConfiguration against the etcd from Etcd.uri(), which has globalConfig and the
 * h1.example to pool1 mapping loaded, and against local HttpServer instances that give fixed
 * statuses, slow answers or a chosen body. The constructor reads the global configuration straight
 * away, so load failures surface as exceptions from new. mapHost returns a request whose call()
 * gives the raw etcd response, which value() checks and decodes. The authentication test switches
 * auth on in the shared etcd and always switches it off again in finally.
 */
package oracle.dbtools.conf.etcd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClients;
import oracle.dbtools.web.client.WebResponse;
import oracle.dbtools.web.client.etcd.EtcdAuthBadRequestException;

class EtcdConfigurationTest {

    private static final Log LOG = FallbackLog.log();

    @Test
    void loadsTheGlobalConfigurationWithOverridesAndMapsHosts() throws IOException {
        URI etcd = Etcd.uri();
        // The overrides map wins over etcd's ORDS_PUBLIC_USER for db.username.
        EtcdConfiguration conf = new EtcdConfiguration(LOG, new WebClients(LOG), etcd, null, Map.of("db.username", "OVERRIDDEN"));

        assertEquals("OVERRIDDEN", conf.get("db.username"));
        // The JSON number 20 comes back as the string "20".
        assertEquals("20", conf.get("jdbc.MaxLimit"));
        assertEquals("secret", conf.getPassword("db.password"));
        // db.hostname is absent from the global configuration, so the given default is returned.
        assertEquals("none", conf.get("db.hostname", "none"));
        List<String> names = new ArrayList<>();
        conf.propertyNames().forEach(names::add);
        // Only a subset is checked, so further property names do not fail the test.
        assertTrue(names.containsAll(List.of("db.username", "db.password", "jdbc.MaxLimit", "config.url.read.timeout")));

        // The false argument asks for no token refresh. As the auth test shows, true asks for one.
        assertEquals("pool1", value(conf.mapHost("h1.example", false).call()));
        // For an unknown host etcd answers 200 with no kvs, which value() turns into null.
        assertNull(value(conf.mapHost("unknown.example", false).call()));
        // A null host yields no request at all.
        assertNull(conf.mapHost(null, false));
    }

    @Test
    void logsInThroughTheWalletAndIsRefusedOtherwise() throws IOException {
        URI etcd = Etcd.uri();
        WebClients webClients = new WebClients(LOG);
        // Auth is switched on in the shared etcd. The finally block switches it off so that the
        // other tests, which pass no wallet, still work.
        Etcd.enableAuth(etcd);
        try {
            // The wallet holds root's basic credentials for the etcd root URI, from which the
            // configuration gets a token and loads normally.
            EtcdConfiguration conf = new EtcdConfiguration(LOG, webClients, etcd, Etcd.wallet(etcd, "root", "rootpw"), Map.of());
            assertEquals("ORDS_PUBLIC_USER", conf.get("db.username"));

            // Without credentials no token is sent (400).
            EtcdConfigurationException e = assertThrows(EtcdConfigurationAuthenticationException.class,
                    () -> new EtcdConfiguration(LOG, webClients, etcd, null, Map.of()));
            // The failure message carries the HTTP status that etcd returned.
            assertTrue(e.getMessage().contains("HTTP Status Code: 400"), e.getMessage());
            // A wrong password fails with the web client's own bad-request exception rather than
            // an EtcdConfigurationException.
            assertThrows(EtcdAuthBadRequestException.class,
                    () -> new EtcdConfiguration(LOG, webClients, etcd, Etcd.wallet(etcd, "root", "wrong"), Map.of()));

            // Turning authentication off and on voids the client's token: 401, until a request asks for a refresh.
            Etcd.disableAuth(etcd);
            Etcd.enableAuth(etcd);
            // The status is read directly, because value() would fail on anything other than 200.
            assertEquals(401, conf.mapHost("h1.example", false).call().status());
            assertEquals("pool1", value(conf.mapHost("h1.example", true).call()));
        } finally {
            // disableAuth logs in as root to get the token that etcd needs to switch auth off.
            Etcd.disableAuth(etcd);
        }
    }

    @Test
    void otherAnswersAndTimeoutsAreConfigurationErrors() throws IOException {
        // A 401 from the local server becomes the authentication subtype.
        assertThrows(EtcdConfigurationAuthenticationException.class, () -> load(401, "{}"));
        EtcdConfigurationException e = assertThrows(EtcdConfigurationException.class, () -> load(500, "{}"));
        // A 500 is a configuration error, but not an authentication one.
        assertFalse(e instanceof EtcdConfigurationAuthenticationException);
        // A 200 whose body has no kvs is still an error, and its message names status 200.
        e = assertThrows(EtcdConfigurationException.class, () -> load(200, "{\"header\":{}}"));
        assertTrue(e.getMessage().contains("HTTP Status Code: 200"), e.getMessage());

        // The server sleeps 1000 ms and then closes without sending a response.
        HttpServer slow = Etcd.serve(exchange -> {
            Etcd.sleep(1000);
            exchange.close();
        });
        // The JDK's default read timeout is set to 200 ms, below the server's 1000 ms delay. It is
        // cleared in finally so that it does not leak into other tests.
        System.setProperty("sun.net.client.defaultReadTimeout", "200");
        try {
            e = assertThrows(EtcdConfigurationException.class,
                    () -> new EtcdConfiguration(LOG, new WebClients(LOG), Etcd.uri(slow), null, Map.of()));
            // The timeout is wrapped, with the SocketTimeoutException kept as the cause.
            assertInstanceOf(SocketTimeoutException.class, e.getCause());
        } finally {
            System.clearProperty("sun.net.client.defaultReadTimeout");
            slow.stop(0);
        }
    }

    @Test
    void theTimeoutsItReadsApplyToHostMappings() throws IOException {
        // This global configuration sets a read timeout of 200 ms.
        String global = "{\"name\":\"g\",\"settings\":{\"config.url.read.timeout\":\"200ms\"}}";
        // A request whose body holds the base64 of "globalConfig" is answered at once. Any other
        // request, such as a host mapping, is answered only after 1000 ms.
        HttpServer server = Etcd.serve(exchange -> {
            if (!new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains(Etcd.b64("globalConfig"))) {
                Etcd.sleep(1000);
            }
            // Every request gets the same kvs body, so the constructor receives the 200 ms
            // timeout.
            byte[] body = ("{\"kvs\":[{\"value\":\"" + Etcd.b64(global) + "\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            EtcdConfiguration conf = new EtcdConfiguration(LOG, new WebClients(LOG), Etcd.uri(server), null, Map.of());
            // The 200 ms read timeout from the configuration applies to mapHost calls, and here
            // the SocketTimeoutException escapes call() unwrapped.
            assertThrows(SocketTimeoutException.class, () -> conf.mapHost("h1.example", false).call());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Starts a server with the given status and JSON body, builds a configuration against it so
     * that any failure is thrown to the caller, and always stops the server.
     */
    private static void load(int status, String body) throws IOException {
        HttpServer server = Etcd.serve(status, "application/json", body);
        try {
            new EtcdConfiguration(LOG, new WebClients(LOG), Etcd.uri(server), null, Map.of());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Asserts status 200 and returns the first kvs value decoded from base64, so a body of
     * {"kvs":[{"value":b64("pool1")}]} gives "pool1". A missing or empty kvs has size 0 and gives
     * null.
     */
    private static String value(WebResponse response) throws IOException {
        assertEquals(200, response.status());
        JsonNode kvs = new ObjectMapper().readTree(response.body()).path("kvs");
        return kvs.size() == 0 ? null : new String(Base64.getDecoder().decode(kvs.get(0).path("value").asText()), StandardCharsets.UTF_8);
    }
}
