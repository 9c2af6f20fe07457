package oracle.dbtools.web.client.etcd;

import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebRequestException;
import oracle.dbtools.web.client.WebResponse;

/**
 * Exception thrown when problems occur during attempts to request an ETCD authentication token.
 * @see EtcdAuthTokenRequest
 */
public class EtcdAuthTokenRequestException extends WebRequestException {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -3444184778879034086L;

  /**
   * Constructor
   * 
   * @param response {@link WebResponse}
   */
  public EtcdAuthTokenRequestException(WebResponse response) {
    // EtcdAuthTokenRequest uses this constructor for any status that has no more specific
    // subclass.
    super(message(response), response);
  }

  /**
   * Constructor
   * 
   * @param message
   * @param request
   */
  protected EtcdAuthTokenRequestException(String message, WebRequest request) {
    // This variant takes only the request, for failures that produce no response, such as a socket
    // timeout.
    super(message, request);
  }

  /**
   * Constructor
   * 
   * @param message
   * @param response
   */
  protected EtcdAuthTokenRequestException(String message, WebResponse response) {
    super(message, response);
  }

  /**
   * Prepares an error message from the status code returned in the HTTP Response
   * 
   * @param response
   * @return contructed error message
   */
  private static String message(WebResponse response) {
    int statusCode = response.status();
    // The host comes from the client's base URI, the same source the subclasses use, so all
    // messages name the same host.
    String tokenEndpointHost = response.request().client().base().getHost();
    return "An ETCD authentication token error occurred on the host named: " + tokenEndpointHost + ". The server responded with an unexpected HTTP Status Code: " + statusCode + ". Check the ETCD authentication configuration.";
  }

}
