package oracle.dbtools.web.client.etcd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * An authentication token issued by etcd.
 */
public class EtcdAuthToken {

  private final String token;

  private EtcdAuthToken(String token) {
    this.token = token;
  }

  /**
   * Reads the token from etcd's answer to an authentication request.
   *
   * @throws IOException when the answer holds no token
   */
  public static EtcdAuthToken read(String json) throws IOException {
    JsonNode token = new ObjectMapper().readTree(json).get("token");
    if (token == null || !token.isTextual()) {
      throw new IOException("No token in the etcd authentication response");
    }
    return new EtcdAuthToken(token.asText());
  }

  /**
   * The token, as sent in the Authorization header.
   */
  public String token() {
    return token;
  }
}
