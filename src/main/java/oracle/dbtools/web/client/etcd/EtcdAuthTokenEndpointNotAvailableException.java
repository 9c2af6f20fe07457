/*
 * Builds the messages for etcd token errors where the gateway is unreachable, either from a socket
 * timeout that left no response or from a gateway status in a response. The request-based
 * constructor takes the host from the request's client, while the response-based one reads both
 * status and host from the response.
 */
package oracle.dbtools.web.client.etcd;

import java.net.SocketTimeoutException;

import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

/**
 * Exception thrown when the authentication token endpoint is not available or does not respond in the timeout period.
 */
public class EtcdAuthTokenEndpointNotAvailableException extends EtcdAuthTokenRequestException {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 1963588371798653783L;

  /**
   * Constructor
   * 
   * @param request
   * @param exception
   */
  public EtcdAuthTokenEndpointNotAvailableException(WebRequest request, SocketTimeoutException exception) {
    super(message(request, exception), request);
  }

  /**
   * Constructor
   * 
   * @param response
   */
  public EtcdAuthTokenEndpointNotAvailableException(WebResponse response) {
    super(message(response), response);
  }

  private static String message(WebRequest request, SocketTimeoutException exception) {

    // The host comes from the client's base URI, not from the request's own target URI.
    String tokenEndpointHost = request.client().base().getHost();

    return "The ETCD gRPC Gateway on the host named: " + tokenEndpointHost + " did not respond within the timeout period due to a SocketTimeoutException: " 
           + exception.getMessage() + ". Check the ETCD cluster is functioning correctly";

  }

  private static String message(WebResponse response) {

    int statusCode = response.status();
    String tokenEndpointHost = response.request().client().base().getHost();

    // Statuses 502 and 504 share the proxy/load balancer text. Any other status falls to the
    // default text, including 503, which the token request also sends here. For example, a 503
    // gives "was not available to authenticate the request due to HTTP Status Code: 503".
    switch (statusCode) {
      case 502:
        return "The ETCD gRPC Gateway on the host named: " + tokenEndpointHost + " was not reachable, a proxy/load balancer reported HTTP Status Code: " + statusCode 
               + ". Check the ETCD cluster is running and reachable on this network";
      case 504:
        return "The ETCD gRPC Gateway on the host named: " + tokenEndpointHost + " was not reachable, a proxy/load balancer reported HTTP Status Code: " + statusCode 
               + ". Check the ETCD cluster is running and reachable on this network";
      default:
        return "The ETCD gRPC Gateway on the host named: " + tokenEndpointHost + " was not available to authenticate the request due to HTTP Status Code: " 
               + statusCode + ". Check the ETCD cluster is functioning correctly";
    }

  }

}
