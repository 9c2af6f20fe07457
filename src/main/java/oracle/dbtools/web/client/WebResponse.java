package oracle.dbtools.web.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.headers.HttpEntityVersion;

/**
 * The status, headers and body a request was answered with.
 */
public class WebResponse {

  private final WebRequest request;
  private final int status;
  private final Map<String, List<String>> headers;
  private final byte[] body;

  WebResponse(WebRequest request, int status, Map<String, List<String>> headers, byte[] body) {
    this.request = request;
    this.status = status;
    this.headers = headers;
    this.body = body;
  }

  public WebRequest request() {
    return request;
  }

  public int status() {
    return status;
  }

  /**
   * The body, empty when there is none; each call reads it from the start.
   */
  public InputStream body() {
    return new ByteArrayInputStream(body);
  }

  /**
   * The first value of the header, whatever the case of its name, or null.
   */
  public String header(String name) {
    for (Map.Entry<String, List<String>> header : headers.entrySet()) {
      if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
        return header.getValue().get(0);
      }
    }
    return null;
  }

  /**
   * The version of the entity answered, from its ETag header; null when it has none.
   */
  public HttpEntityVersion entityVersion() {
    return HttpEntityVersion.valueOf(header("ETag"));
  }
}
