/*
 * Builds the message for a failed etcd read. It takes the host from the client's base URI, then
 * adds either the timeout's message or the response's status and body. Subclasses pass their own
 * lead text through the protected constructor.
 */
package oracle.dbtools.conf.etcd;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

/**
 * The configuration could not be read from etcd.
 */
public class EtcdConfigurationException extends WebRequestException {

    private static final long serialVersionUID = 2931840475619263117L;

    public EtcdConfigurationException(WebResponse response) {
        this("Could not read the configuration from etcd", response);
    }

    public EtcdConfigurationException(WebRequest request, SocketTimeoutException exception) {
        super("etcd on the host named: " + request.client().base().getHost()
                + " did not respond within the timeout period: " + exception.getMessage(), request);
        // Keeps the timeout as the cause, so its stack trace stays with this exception.
        initCause(exception);
    }

    protected EtcdConfigurationException(String message, WebResponse response) {
        // Example: a 403 from host etcd1 gives the lead text, then " on the host named: etcd1.
        // HTTP Status Code: 403, Response: " and the body text.
        super(message + " on the host named: " + response.request().client().base().getHost()
                + ". HTTP Status Code: " + response.status() + ", Response: " + text(response), response);
    }

    /**
     * Reads the whole body as UTF-8 and closes it. When the body cannot be read, the message ends
     * with an empty response instead of failing.
     */
    private static String text(WebResponse response) {
        try (InputStream body = response.body()) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
