/*
 * Defines a read-only indexed sequence. Base derives sub-slicing, streaming, joining, equality and
 * hashing from get and size alone. Immutable supplies get and size over an Object array.
 * Sub-slices are copied into a new Immutable rather than viewing the source.
 */
package oracle.dbtools.core.collections;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * An indexed, read-only run of elements. A slice takes an offset and a length.
 */
public interface Slice<T> {

    static <T> Immutable<T> empty() {
        return new Immutable<>(new Object[0]);
    }

    T get(int index) throws IndexOutOfBoundsException;

    int size();

    boolean isEmpty();

    Slice<T> slice();

    Slice<T> slice(int offset, int length);

    Slice<T> slice(int offset);

    T first();

    Stream<T> stream();

    /**
     * @return the elements' texts, joined with nothing between them
     */
    String join();

    abstract class Base<T> implements Slice<T> {

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public Slice<T> slice() {
            return this;
        }

        @Override
        public Slice<T> slice(int offset, int length) {
            // Throws IndexOutOfBoundsException unless the offset and length are non-negative and
            // their sum is at most size; e.g. size 5, offset 3, length 3 throws. The chosen
            // elements are copied into a new array.
            Objects.checkFromIndexSize(offset, length, size());
            return new Immutable<>(stream().skip(offset).limit(length).toArray());
        }

        @Override
        public Slice<T> slice(int offset) {
            // Takes the elements from offset to the end. An offset equal to size gives an empty
            // slice; a larger one makes the length negative, which the check rejects.
            return slice(offset, size() - offset);
        }

        @Override
        public T first() {
            // On an empty Immutable this throws ArrayIndexOutOfBoundsException from the array
            // access.
            return get(0);
        }

        @Override
        public Stream<T> stream() {
            return IntStream.range(0, size()).mapToObj(this::get);
        }

        @Override
        public String join() {
            // String.valueOf turns a null element into the text "null".
            return stream().map(String::valueOf).collect(Collectors.joining());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Slice)) {
                return false;
            }
            Slice<?> other = (Slice<?>) o;
            // Any Slice of the same size with pairwise equal elements is equal, whatever its
            // class.
            return size() == other.size() && IntStream.range(0, size()).allMatch((i) -> Objects.equals(get(i), other.get(i)));
        }

        @Override
        public int hashCode() {
            // Starts at 1 and takes 31 * hash + element hash at each step, with null counting 0.
            // For example, the strings "a" and "b" give 31 * (31 + 97) + 98 = 4066.
            return stream().mapToInt(Objects::hashCode).reduce(1, (hash, element) -> 31 * hash + element);
        }

        @Override
        public String toString() {
            return join();
        }
    }

    final class Immutable<T> extends Base<T> {
        private final Object[] elements;

        private Immutable(Object[] elements) {
            this.elements = elements;
        }

        @SuppressWarnings("unchecked")
        public static <T> Immutable<T> copyOf(Slice<? extends T> slice) {
            // An Immutable is returned as it is, because its array never changes; any other slice
            // is copied through its stream.
            return slice instanceof Immutable ? (Immutable<T>) slice : new Immutable<>(slice.stream().toArray());
        }

        public static <T> Immutable<T> copyOf(Collection<? extends T> elements) {
            // Collection.toArray returns an array the collection keeps no reference to, so later
            // changes to the collection do not reach the slice.
            return new Immutable<>(elements.toArray());
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get(int index) throws IndexOutOfBoundsException {
            return (T) elements[index];
        }

        @Override
        public int size() {
            return elements.length;
        }
    }
}
