package oracle.dbtools.jdbc.pools.remote;

import java.net.SocketTimeoutException;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

/**
 * The mapping of a host could not be read from the remote mapping service.
 */
public class RemoteURLMappingException extends WebRequestException {

    private static final long serialVersionUID = 6107215430946126013L;

    private static final int NOT_FOUND = 404;

    private final int status;

    public RemoteURLMappingException(String host, WebResponse response) {
        super("No mapping read for the host named: " + host + ". HTTP Status Code: " + response.status(), response);
        this.status = response.status();
    }

    public RemoteURLMappingException(String host, WebRequest request, SocketTimeoutException exception) {
        super("The mapping service did not answer for the host named: " + host + " within the timeout period: "
                + exception.getMessage(), request);
        initCause(exception);
        this.status = -1;
    }

    /**
     * Whether the service answered that it has no mapping for the host.
     */
    public boolean isNotFound() {
        return status == NOT_FOUND;
    }

    public void log(Log log) {
        log.info(getMessage());
    }
}
