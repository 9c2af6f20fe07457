package oracle.dbtools.web.client.etcd;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Arrays;
import java.util.Base64;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.MaybeValidSupplier;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.web.client.WebClient;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

/**
 * An implementation of {@link MaybeValidSupplier} that obtains an authentication token from a etcd service.
 * 
 */
public class EtcdAuthTokenRequest implements MaybeValidSupplier<EtcdAuthToken> {

  private final URI authEtcdUri;
  private final transient Clock clock;
  private final char[] password;
  private final String user;

  /** Header for representing the Content-Type. */
  private static final String HEADER_CONTENT_TYPE = "Content-Type";

  /**
   * The password array is stored as passed in, so changes the caller makes to it later show up
   * here. The public tokenRequest factories are the intended entry points.
   */
  EtcdAuthTokenRequest(Clock clock, URI authEtcdUri, String user, char[] password) {
    this.authEtcdUri = authEtcdUri;
    this.user = user;
    this.password = password;
    this.clock = clock;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    EtcdAuthTokenRequest other = (EtcdAuthTokenRequest) obj;
    // Arrays.equals compares the characters, not the array identity. The clock is left out of both
    // equals and hashCode.
    if (!Arrays.equals(password, other.password)) {
      return false;
    }
    if (authEtcdUri == null) {
      if (other.authEtcdUri != null) {
        return false;
      }
    } else if (!authEtcdUri.equals(other.authEtcdUri)) {
      return false;
    }
    if (user == null) {
      if (other.user != null) {
        return false;
      }
    } else if (!user.equals(other.user)) {
      return false;
    }
    return true;
  }

  @Override
  public MaybeValid<EtcdAuthToken> get() {

    try {

      // Each call builds a new client on authEtcdUri. Its base host is the one the exception
      // messages report.
      WebClient client =  WebClient.builder(FallbackLog.log(), authEtcdUri).build();

      WebRequest request = requestTokenFromEtcd(client);

      try {

        // Retrieve the HTTP response.
        WebResponse response = request.call();

        // A missing Content-Type header gives null here, which the next check treats as an
        // unexpected response.
        ContentType contentType = ContentType.contentType(response.header(HEADER_CONTENT_TYPE));

        // Any non-200 status or non-JSON content type becomes a status-specific exception.
        // Throwing it lands in the outer catch, so it is returned as an invalid result.
        if (response.status() != 200 || contentType == null || !contentType.matches(ContentTypes.JSON)) {

          // If response does not match what we expect, throw an exception
          throw etcdAuthTokenRequestError(response);

        } else {

          // Closing the stream here releases the response body even when EtcdAuthToken.read fails.
          try (InputStream content = response.body()) {
            String tokenResponse = new String(content.readAllBytes(), StandardCharsets.UTF_8);
            EtcdAuthToken authToken = EtcdAuthToken.read(tokenResponse);

            return MaybeValid.valid(clock, authToken);
          }
        }

      } catch (SocketTimeoutException timeoutException) {

        // Handle timeout case where the token endpoint is unavailable
        throw new EtcdAuthTokenEndpointNotAvailableException(request, timeoutException);
      }

    } catch (Exception e) {
      // Every failure, including timeouts, bad status codes and parse errors, is returned as an
      // invalid value and never thrown. Callers must inspect the MaybeValid.
      return MaybeValid.invalid(clock, EtcdAuthToken.class, e);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // These are the same three fields that equals compares, which keeps the two methods
    // consistent.
    result = prime * result + Arrays.hashCode(password);
    result = prime * result + (authEtcdUri == null ? 0 : authEtcdUri.hashCode());
    result = prime * result + (user == null ? 0 : user.hashCode());
    return result;
  }

  
  /**
   * The body has the form {"name": user, "password": password}. Each built request carries a new
   * random ecid.
   */
  public WebRequest requestTokenFromEtcd(WebClient client) throws IOException {
    WebRequest request;

    // Create the JSON body with the username and password, escaping both values
    ObjectMapper mapper = new ObjectMapper();
    ObjectNode body = mapper.createObjectNode();
    body.put("name", user);
    body.put("password", String.copyValueOf(password));
    String jsonBody = mapper.writeValueAsString(body);

    // Convert the JSON string to an InputStream
    try (ByteArrayInputStream requestBodyStream = new ByteArrayInputStream(jsonBody.getBytes(StandardCharsets.UTF_8))) {
      // Build the POST request
      request = client.post(authEtcdUri, requestBodyStream, HEADER_CONTENT_TYPE, "application/json")
              .ecid(SecureEntropy.getInstance().randomIdentifier()).build();
    }
    return request;
  }


  /**
   * Creates the exception matching the status code returned in the HTTP Response
   * 
   * @param response {@link WebResponse}
   * @return IOException
   * @throws IOException
   */
  private IOException etcdAuthTokenRequestError(WebResponse response) throws IOException {
    // The exception is returned rather than thrown so that the caller throws it. 400 and 401 mean
    // bad credentials or payload, 502 to 504 mean an unreachable endpoint, and any other status
    // gets the generic type.
    switch (response.status()) {
      case 400:
      case 401:
        return new EtcdAuthBadRequestException(response);
      case 502:
      case 503:
      case 504:
        return new EtcdAuthTokenEndpointNotAvailableException(response);
      default:
        return new EtcdAuthTokenRequestException(response);
    }
  }

  /**
   * Returns an instance of the {@link EtcdAuthTokenRequest} implementation, with the specified auth endpoint URI, user and password.
   *
   * @param clock  instance of the {@link Clock} to use
   * @param authEtcdUri the URI of the authentication endpoint
   * @param user     the user name
   * @param password the password
   * @return a newly created {@link EtcdAuthTokenRequest}
   */
  public static EtcdAuthTokenRequest tokenRequest(Clock clock, URI authEtcdUri, String user, String password) throws IOException {
    // A null password fails here with a NullPointerException.
    return new EtcdAuthTokenRequest(clock, authEtcdUri, user, password.toCharArray());
  }

  /**
   * Returns an instance of the {@link EtcdAuthTokenRequest} implementation that looks up the credentials the specified wallet.
   *
   * @param clock       instance of the {@link Clock} to use
   * @param baseUri     the URI the credentials are stored under in the wallet
   * @param authEtcdUri the URI of the authentication endpoint
   * @param wallet      {@link Wallet}
   * @return a newly created {@link EtcdAuthTokenRequest}
   * @throws IOException thrown if the credentials cannot be read from the wallet.
   */
  public static EtcdAuthTokenRequest tokenRequest(Clock clock, URI baseUri, URI authEtcdUri, Wallet wallet) throws IOException {

    String[] credentials = getCredentials(wallet, baseUri);

    // getCredentials returns only after finding ':', so both elements exist. For example,
    // "user:pa:ss" gives user "user" and password "pa:ss".
    return new EtcdAuthTokenRequest(clock, authEtcdUri, credentials[0], credentials[1].toCharArray());
  }

  /**
   * Helper function for decoding the basic credentials.
   * @param encodedCredentials the Base64 password token from the Wallet.
   * @return the decoded string
   */
  private static String decodeBase64(char[] encodedCredentials) {
    // Input that is not valid Base64 throws IllegalArgumentException, not IOException.
    byte[] decodedBytes = Base64.getDecoder().decode(new String(encodedCredentials));
    return new String(decodedBytes, StandardCharsets.UTF_8);
  }

  /**
   * Helper function for reading credentials from a wallet.
   * @param wallet {@link Wallet}
   * @param baseUri {@link URI}
   * @return a String array containing the credentials are read from the wallet.
   */
  private static String[] getCredentials(Wallet wallet, URI baseUri) throws IOException {
    char[] encodedCredentials = wallet.getBasicCredentials(baseUri);

    // If the credentials were retrieved
    if ( encodedCredentials != null ) {
      // Decode the Base64 credentials from the wallet
      String decodedString = decodeBase64(encodedCredentials);

      // If in the format of USERNAME:PASSWORD
      if (decodedString.contains(":")) {
        // Split on ":", limiting the split to 2 parts (just in case the password contains ":")
        return decodedString.split(":", 2);
      }
    }

    // This is reached when the wallet has no entry for baseUri or the decoded text has no ':'.
    // ":pw" still passes and gives an empty user.
    throw new IOException("Error cannot read basic credentials from the wallet");

  }

}
