/*
 * Treats text as missing only when it is null or has length zero; text made only of spaces counts
 * as present.
 */
package oracle.dbtools.common.util;

/**
 * Tests for missing text.
 */
public final class NullOrEmpty {

    private NullOrEmpty() {
    }

    public static boolean nullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
