package oracle.dbtools.web.client.etcd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import oracle.dbtools.web.client.WebResponse;

/**
 * Exception thrown with a response code that indicates that there is an exception occurring while obtaining an Auth Token from a etcd service.
 */
public class EtcdAuthBadRequestException extends EtcdAuthTokenRequestException {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -1234567890123456789L;

  /**
   * Constructor
   *
   * @param response response returned from the HTTP status
   */
  public EtcdAuthBadRequestException(WebResponse response) {
    // The message is built by a static helper because nothing can run before the super call.
    super(message(response), response);
  }

  /**
   * Prepares an error message for the exception and returns it
   */
  private static String message(WebResponse response) {

    int statusCode = response.status();
    String tokenEndpointHost = response.request().client().base().getHost();
    try {
      // Read the JSON error details after deducing the status code
      ObjectMapper mapper = new ObjectMapper();
      // A body that is not valid JSON makes readTree throw IOException, which switches to the
      // status-only messages below.
      JsonNode rootNode = mapper.readTree(response.body());

      // Each of the "error", "code" and "message" fields is optional
      String error = rootNode.get("error") != null ? rootNode.get("error").asText() : "";
      // An absent field becomes empty text, so the message always shows the Error, Code and
      // Message labels even when they are blank.
      String code = rootNode.get("code") != null ? rootNode.get("code").asText() : ""; // Extract the "code" field
      String messageFromResponse = rootNode.get("message") != null ? rootNode.get("message").asText() : "";

      return "An error occurred while authenticating with the ETCD gRPC Gateway "
              + "on the host named: " + tokenEndpointHost
              + ". Error Details: [HTTP Status Code: " + statusCode + ", Error: " + error + ", Code: " + code + ", Message: " + messageFromResponse + "]";
    } catch (IOException e) {
      // If parsing fails, fall back to a generic message
      switch (statusCode) {
        // EtcdAuthTokenRequest creates this exception only for 400 and 401; the default branch
        // covers any other status from other callers.
        case 400:
          return "The ETCD gRPC Gateway on the host named: " + tokenEndpointHost + " received a bad request. " +
                  "Ensure the request payload is well-formed and contains all required fields.";
        case 401:
          return "Authentication failed for the ETCD gRPC Gateway on the host named: " + tokenEndpointHost + ". " +
                  "Verify your credentials (username and password) and try again.";
        default:
          return "An unexpected error occurred while authenticating with the ETCD gRPC Gateway on the host named: " +
                  tokenEndpointHost + ". HTTP Status Code: " + statusCode;
      }
    }
  }

}
