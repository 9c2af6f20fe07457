package oracle.dbtools.common.util;

/**
 * Helpers for {@link Iterable}s.
 */
public final class Iterables {

    private Iterables() {
    }

    /**
     * Counts the elements.
     */
    public static int size(Iterable<?> iterable) {
        int size = 0;
        for (Object element : iterable) {
            size++;
        }
        return size;
    }
}
