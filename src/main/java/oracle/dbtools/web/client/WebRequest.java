/*
 * Sends one HTTP request, built from a WebClient's request builder, and reads the whole answer
 * into a WebResponse. Each request holds its own copy of the builder's settings, so changing a
 * builder after build leaves the request alone, and modify starts a new builder from those
 * settings. call opens a fresh connection each time, applies the method, timeouts, headers, ECID
 * and the client's Authorization, writes any body, then reads the status, headers and body before
 * disconnecting.
 */
package oracle.dbtools.web.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * An HTTP request, sent with {@link HttpURLConnection}: a timeout reaches the caller as a
 * {@link java.net.SocketTimeoutException}. Without its own timeouts a request waits as long as the
 * JDK's {@code sun.net.client.defaultConnectTimeout} and {@code sun.net.client.defaultReadTimeout}
 * properties say, when they are set.
 */
public class WebRequest {

  /** Header carrying the execution context id. */
  private static final String HEADER_ECID = "ECID";

  private final Builder spec;

  private WebRequest(Builder spec) {
    this.spec = spec;
  }

  public WebClient client() {
    return spec.client;
  }

  /**
   * A builder that starts from this request.
   */
  public Builder modify() {
    // A copy, so setters on the returned builder do not change this request.
    return new Builder(spec);
  }

  public WebResponse call() throws IOException {
    HttpURLConnection connection = (HttpURLConnection) spec.target.toURL().openConnection();
    connection.setRequestMethod(spec.method);
    connection.setConnectTimeout(millis(spec.connectionTimeout, "sun.net.client.defaultConnectTimeout"));
    connection.setReadTimeout(millis(spec.readTimeout, "sun.net.client.defaultReadTimeout"));
    for (Map.Entry<String, String> header : spec.headers.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    if (spec.ecid != null) {
      // Set after the custom headers, so it replaces an ECID header given with setHeader.
      connection.setRequestProperty(HEADER_ECID, spec.ecid);
    }
    // The client caches its token and fetches a new one only when none is held yet or this is
    // TRUE.
    String authorization = spec.client.authorization(Boolean.TRUE.equals(spec.shouldRefresh));
    if (authorization != null) {
      // Also replaces any Authorization header given with setHeader.
      connection.setRequestProperty("Authorization", authorization);
    }
    if (spec.body != null) {
      // Must come before getOutputStream; the body is written before the status is read.
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(spec.body);
      }
    }
    try {
      int status = connection.getResponseCode();
      spec.client.log().fine(spec.method + " " + spec.target + ": " + status);
      byte[] body = new byte[0];
      // At status 400 or above getInputStream throws, so the error stream is read instead; it can
      // be null, and the body then stays empty.
      try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        if (in != null) {
          body = in.readAllBytes();
        }
      }
      return new WebResponse(this, status, connection.getHeaderFields(), body);
    } finally {
      // Runs even when reading fails, so the connection is released on every path.
      connection.disconnect();
    }
  }

  private static int millis(TimeDuration timeout, String defaultProperty) {
    // Three minutes gives 180000; durations over Integer.MAX_VALUE milliseconds are clamped to it;
    // with no timeout the system property is used, and 0 (its default) means wait forever.
    return timeout != null ? (int) Math.min(timeout.toMillis(), Integer.MAX_VALUE) : Integer.getInteger(defaultProperty, 0);
  }

  /**
   * Builds a request.
   */
  public static class Builder {

    private final WebClient client;
    private final String method;
    private final URI target;
    private final byte[] body;
    private final Map<String, String> headers;
    private TimeDuration connectionTimeout;
    private TimeDuration readTimeout;
    private String ecid;
    private Boolean shouldRefresh;

    Builder(WebClient client, String method, URI target, byte[] body) {
      this.client = client;
      this.method = method;
      this.target = target;
      this.body = body;
      this.headers = new LinkedHashMap<>();
    }

    private Builder(Builder other) {
      // The chained constructor gives this copy its own header map, so adding headers never
      // touches the other builder; the body array is shared.
      this(other.client, other.method, other.target, other.body);
      headers.putAll(other.headers);
      connectionTimeout = other.connectionTimeout;
      readTimeout = other.readTimeout;
      ecid = other.ecid;
      shouldRefresh = other.shouldRefresh;
    }

    public Builder setHeader(String name, String value) {
      headers.put(name, value);
      return this;
    }

    /**
     * The execution context id the request carries.
     */
    public Builder ecid(String ecid) {
      this.ecid = ecid;
      return this;
    }

    public Builder connectionTimeout(TimeDuration timeout) {
      this.connectionTimeout = timeout;
      return this;
    }

    public Builder readTimeout(TimeDuration timeout) {
      this.readTimeout = timeout;
      return this;
    }

    /**
     * Whether the client fetches its authorization again before sending the request; null counts as false.
     */
    public Builder shouldRefresh(Boolean shouldRefresh) {
      this.shouldRefresh = shouldRefresh;
      return this;
    }

    public WebRequest build() {
      return new WebRequest(new Builder(this));
    }
  }
}
