package oracle.dbtools.common.immutables;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that can't be changed, in the order its keys were first added.
 */
public final class ImmutableMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;

    private ImmutableMap(Map<K, V> map) {
        this.map = Collections.unmodifiableMap(map);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    /**
     * Builds a map; a key added again keeps its place and takes the new value.
     */
    public static class Builder<K, V> {

        private final Map<K, V> map = new LinkedHashMap<>();

        Builder() {
        }

        public Builder<K, V> add(K key, V value) {
            map.put(key, value);
            return this;
        }

        public Builder<K, V> add(Map<? extends K, ? extends V> entries) {
            map.putAll(entries);
            return this;
        }

        public ImmutableMap<K, V> build() {
            return new ImmutableMap<>(new LinkedHashMap<>(map));
        }
    }
}
