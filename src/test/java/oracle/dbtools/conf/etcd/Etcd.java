package oracle.dbtools.conf.etcd;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.web.client.WebClient;
import oracle.dbtools.web.client.WebRequest;

/**
 * The etcd that .ci/run starts, at ETCD_URL (tests that need it are skipped when ETCD_URL is unset),
 * holding the global configuration below; and stand-in servers for answers etcd doesn't give.
 */
public final class Etcd {

    public static final String GLOBAL = "{\"name\":\"global\",\"settings\":{\"db.username\":\"ORDS_PUBLIC_USER\","
            + "\"db.password\":\"secret\",\"db.connectionType\":\"tns\",\"jdbc.MaxLimit\":20,"
            + "\"config.url.read.timeout\":\"5s\",\"cache.expiration\":\"soon\",\"cache.refresh\":\"-1\"}}";

    private static boolean loaded;

    private Etcd() {
    }

    /**
     * The etcd URL, after putting the global configuration and the mapping of host h1.example.
     */
    public static synchronized URI uri() throws IOException {
        String url = System.getenv("ETCD_URL");
        assumeTrue(url != null, "ETCD_URL is not set");
        URI uri = URI.create(url);
        if (!loaded) {
            put(uri, "globalConfig", GLOBAL);
            put(uri, "h1.example", "pool1");
            loaded = true;
        }
        return uri;
    }

    public static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A wallet holding the basic credentials for the root of the URI.
     */
    public static Wallet wallet(URI uri, String user, String password) {
        return Wallet.builder().set(uri.resolve("/").toString(), b64(user + ":" + password).toCharArray()).build();
    }

    /**
     * POSTs to etcd's JSON gateway, with the token when not null; returns the body.
     */
    public static String post(URI uri, String path, String json, String token) throws IOException {
        WebRequest.Builder request = WebClient.builder(FallbackLog.log(), uri).build()
                .post(uri.resolve(path), new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        if (token != null) {
            request.setHeader("Authorization", token);
        }
        try (InputStream body = request.build().call().body()) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void put(URI uri, String key, String value) throws IOException {
        post(uri, "/v3/kv/put", "{\"key\":\"" + b64(key) + "\",\"value\":\"" + b64(value) + "\"}", null);
    }

    public static String token(URI uri, String user, String password) throws IOException {
        String body = post(uri, "/v3/auth/authenticate", "{\"name\":\"" + user + "\",\"password\":\"" + password + "\"}", null);
        return new ObjectMapper().readTree(body).path("token").asText();
    }

    /**
     * Turns authentication on, with user root (password rootpw).
     */
    public static void enableAuth(URI uri) throws IOException {
        post(uri, "/v3/auth/user/add", "{\"name\":\"root\",\"password\":\"rootpw\"}", null);
        post(uri, "/v3/auth/user/grant", "{\"user\":\"root\",\"role\":\"root\"}", null);
        post(uri, "/v3/auth/enable", "{}", null);
    }

    public static void disableAuth(URI uri) throws IOException {
        post(uri, "/v3/auth/disable", "{}", token(uri, "root", "rootpw"));
    }

    /**
     * A server on 127.0.0.1 answering every request with the handler.
     */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /**
     * A server on 127.0.0.1 answering every request with the status, content type and body.
     */
    public static HttpServer serve(int status, String contentType, String body) throws IOException {
        return serve(exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static URI uri(HttpServer server) {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort());
    }
}
