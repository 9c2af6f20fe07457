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

    /**
     * The first element, or null when there is none.
     */
    public static <T> T first(Iterable<T> iterable) {
        for (T element : iterable) {
            return element;
        }
        return null;
    }
}
