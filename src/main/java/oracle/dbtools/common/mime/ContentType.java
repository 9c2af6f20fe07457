package oracle.dbtools.common.mime;

import java.util.Locale;

/**
 * A media type, {@code type/subtype}, without its parameters.
 */
public final class ContentType {

  private final String mediaType;

  private ContentType(String mediaType) {
    this.mediaType = mediaType;
  }

  /**
   * Reads a Content-Type header value, e.g. {@code application/json; charset=utf-8}.
   *
   * @return the content type, or null for null text
   */
  public static ContentType contentType(String text) {
    if (text == null) {
      return null;
    }
    int parameters = text.indexOf(';');
    return new ContentType((parameters < 0 ? text : text.substring(0, parameters)).trim().toLowerCase(Locale.ROOT));
  }

  /**
   * Whether both have the same type and subtype.
   */
  public boolean matches(ContentType other) {
    return other != null && mediaType.equals(other.mediaType);
  }
}
