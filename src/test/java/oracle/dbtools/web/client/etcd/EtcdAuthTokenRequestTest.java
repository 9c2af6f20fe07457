/*
 * Tests EtcdAuthTokenRequest.tokenRequest against a live etcd with authentication switched on,
 * against one-shot HTTP servers that give a fixed reply, and against wallets. The request builders
 * return something whose get() yields a MaybeValid. Any failure of the exchange stays inside that
 * MaybeValid until value() is called, and then it surfaces as a particular IOException subclass.
 */
package oracle.dbtools.web.client.etcd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.time.Clock;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.etcd.Etcd;

class EtcdAuthTokenRequestTest {

    private static final Clock CLOCK = Clock.systemUTC();

    @Test
    void getsATokenWithGoodCredentialsAndTheErrorWithBadOnes() throws IOException {
        URI etcd = Etcd.uri();
        URI auth = etcd.resolve("/v3/auth/authenticate");
        // Authentication is enabled only for this test. Disabling it in the finally block keeps a
        // failed assertion from leaving the shared server locked for the other tests.
        Etcd.enableAuth(etcd);
        try {
            String token = EtcdAuthTokenRequest.tokenRequest(CLOCK, auth, "root", "rootpw").get().value().token();
            // The token is then used on a range read to prove that the server accepts it, not
            // merely that a token was returned.
            assertTrue(Etcd.post(etcd, "/v3/kv/range", "{\"key\":\"" + Etcd.b64("h1.example") + "\"}", token).contains("kvs"));

            // The same credentials from a wallet.
            Wallet wallet = Etcd.wallet(etcd, "root", "rootpw");
            // The wallet overload takes a base URI and finds the credentials in the wallet under
            // that URI.
            assertTrue(!EtcdAuthTokenRequest.tokenRequest(CLOCK, etcd.resolve("/"), auth, wallet).get().value().token().isEmpty());

            // A wrong password does not throw here. The refusal only appears when value() is
            // called.
            MaybeValid<EtcdAuthToken> refused = EtcdAuthTokenRequest.tokenRequest(CLOCK, auth, "root", "wrong").get();
            IOException e = assertThrows(EtcdAuthBadRequestException.class, refused::value);
            assertTrue(e.getMessage().contains("invalid user ID or password"), e.getMessage());
        } finally {
            Etcd.disableAuth(etcd);
        }
    }

    @Test
    void eachAnswerGivesItsException() throws IOException {
        // A 401 maps to the bad-request exception, and its message names the host it tried. The
        // helper servers listen on 127.0.0.1.
        IOException e = refusal(401, "text/plain", "refused");
        assertEquals(EtcdAuthBadRequestException.class, e.getClass());
        assertTrue(e.getMessage().startsWith("Authentication failed for the ETCD gRPC Gateway on the host named: 127.0.0.1"), e.getMessage());
        assertEquals(EtcdAuthTokenEndpointNotAvailableException.class, refusal(503, "application/json", "{}").getClass());
        assertEquals(EtcdAuthTokenRequestException.class, refusal(500, "application/json", "{}").getClass());
        // Status 200 with a text/plain body still fails, even though the body holds a token, so
        // the content type is checked as well as the status.
        assertEquals(EtcdAuthTokenRequestException.class, refusal(200, "text/plain", "{\"token\":\"t\"}").getClass());

        HttpServer slow = Etcd.serve(exchange -> {
            Etcd.sleep(1000);
            exchange.close();
        });
        // This is the JDK's default read timeout for URL connections. At 200 ms it is well below
        // the 1000 ms the server sleeps, so the read times out, and the test expects that timeout
        // to be treated like a 503. The property is cleared afterwards so that other tests run
        // without it.
        System.setProperty("sun.net.client.defaultReadTimeout", "200");
        try {
            MaybeValid<EtcdAuthToken> token = EtcdAuthTokenRequest.tokenRequest(CLOCK, Etcd.uri(slow), "root", "rootpw").get();
            assertThrows(EtcdAuthTokenEndpointNotAvailableException.class, token::value);
        } finally {
            System.clearProperty("sun.net.client.defaultReadTimeout");
            slow.stop(0);
        }
    }

    @Test
    void aWalletWithoutCredentialsForTheUriGivesNoRequest() {
        URI base = URI.create("http://127.0.0.1:2379/");
        URI auth = base.resolve("/v3/auth/authenticate");
        // Unlike a refused login, a wallet with no entry for the base URI makes tokenRequest throw
        // at once.
        assertThrows(IOException.class, () -> EtcdAuthTokenRequest.tokenRequest(CLOCK, base, auth, Wallet.builder().build()));
        // An entry whose decoded text has no colon, so it has no user/password split, is rejected
        // in the same way.
        Wallet noColon = Wallet.builder().set(base.toString(), Etcd.b64("root").toCharArray()).build();
        assertThrows(IOException.class, () -> EtcdAuthTokenRequest.tokenRequest(CLOCK, base, auth, noColon));
    }

    /**
     * Starts a server that gives one fixed reply, requests a token from it and returns the
     * IOException that value() throws. The server is stopped even when the assertion fails.
     */
    private static IOException refusal(int status, String contentType, String body) throws IOException {
        HttpServer server = Etcd.serve(status, contentType, body);
        try {
            MaybeValid<EtcdAuthToken> token = EtcdAuthTokenRequest.tokenRequest(CLOCK, Etcd.uri(server).resolve("/v3/auth/authenticate"), "root", "rootpw").get();
            return assertThrows(IOException.class, token::value);
        } finally {
            server.stop(0);
        }
    }
}
