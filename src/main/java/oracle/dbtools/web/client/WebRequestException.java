package oracle.dbtools.web.client;

import java.io.IOException;

/**
 * A request that failed, with or without a response.
 */
public class WebRequestException extends IOException {

  private static final long serialVersionUID = 4306285271478152331L;

  public WebRequestException(String message, WebResponse response) {
    super(message);
  }

  public WebRequestException(String message, WebRequest request) {
    super(message);
  }
}
