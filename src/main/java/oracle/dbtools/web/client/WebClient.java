package oracle.dbtools.web.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.Callable;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * A client of the HTTP service at a base URI. It builds the requests; when it has an authorization
 * source, each request it sends carries the {@code Authorization} header, fetched once and again
 * when a request asks for a refresh.
 */
public class WebClient {

  private final Log log;
  private final URI base;
  private final Callable<String> authorization;
  private String token;

  private WebClient(Log log, URI base, Callable<String> authorization) {
    this.log = log;
    this.base = base;
    this.authorization = authorization;
  }

  public static Builder builder(Log log, URI base) {
    return new Builder(log, base);
  }

  public URI base() {
    return base;
  }

  public WebRequest.Builder get(URI target) {
    return new WebRequest.Builder(this, "GET", target, null);
  }

  /**
   * A POST request; the body is read here, so the caller may close it on return.
   */
  public WebRequest.Builder post(URI target, InputStream body) throws IOException {
    return new WebRequest.Builder(this, "POST", target, body.readAllBytes());
  }

  public WebRequest.Builder post(URI target, InputStream body, String headerName, String headerValue) throws IOException {
    return post(target, body).setHeader(headerName, headerValue);
  }

  Log log() {
    return log;
  }

  /**
   * The value of the Authorization header, or null when the client has none.
   */
  synchronized String authorization(boolean refresh) throws IOException {
    if (authorization != null && (token == null || refresh)) {
      try {
        token = authorization.call();
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        throw new IOException(e);
      }
    }
    return token;
  }

  /**
   * Builds a client.
   */
  public static class Builder {

    private final Log log;
    private final URI base;
    private Callable<String> authorization;

    private Builder(Log log, URI base) {
      this.log = log;
      this.base = base;
    }

    /**
     * The source of the Authorization header's value.
     */
    public Builder authorization(Callable<String> authorization) {
      this.authorization = authorization;
      return this;
    }

    public WebClient build() {
      return new WebClient(log, base, authorization);
    }
  }
}
