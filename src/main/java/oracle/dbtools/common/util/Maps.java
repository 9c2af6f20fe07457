/*
 * Returns the shared empty map, which throws on any attempt to change it.
 */
package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.Map;

/**
 * Helpers for {@link Map}s.
 */
public final class Maps {

    private Maps() {
    }

    public static <K, V> Map<K, V> empty() {
        return Collections.emptyMap();
    }
}
