/*
 * Holds the JSON content type, parsed once, for matching against other content types.
 */
package oracle.dbtools.common.mime;

/**
 * Content types in use.
 */
public final class ContentTypes {

  public static final ContentType JSON = ContentType.contentType("application/json");

  private ContentTypes() {
  }
}
