package oracle.dbtools.common.immutables;

/**
 * Builders of immutable collections.
 */
public final class Immutables {

    private static final MapBuilders MAPS = new MapBuilders();

    private Immutables() {
    }

    public static MapBuilders maps() {
        return MAPS;
    }

    /**
     * Starts {@link ImmutableMap}s.
     */
    public static final class MapBuilders {

        private MapBuilders() {
        }

        /**
         * A raw builder, so its callers choose the key and value types.
         */
        @SuppressWarnings("rawtypes")
        public ImmutableMap.Builder builder() {
            return new ImmutableMap.Builder<>();
        }
    }
}
