package oracle.dbtools.common.headers;

/**
 * The version of an HTTP entity: the value of its {@code ETag} header.
 */
public final class HttpEntityVersion {

    private final String tag;

    private HttpEntityVersion(String tag) {
        this.tag = tag;
    }

    /**
     * The version of an entity tag, or null for none.
     */
    public static HttpEntityVersion valueOf(String tag) {
        return tag == null ? null : new HttpEntityVersion(tag);
    }

    @Override
    public String toString() {
        return tag;
    }
}
