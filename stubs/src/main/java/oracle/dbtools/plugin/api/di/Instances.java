/* Plain stand-in of the injection container. */
package oracle.dbtools.plugin.api.di;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Plain stand-in of the injection container's instances: look-ups by type and qualifier.
 */
public interface Instances {

    /**
     * The instances of the qualifier's type.
     */
    <T> InstanceProvider<T> select(TypeQualifier<T> qualifier);

    /**
     * The instances of a type, each with the qualifier it was registered under.
     */
    <T> Iterable<QualifiedInstance<T>> qualifiedInstances(Class<T> type);

    /**
     * An instance and its qualifier.
     */
    final class QualifiedInstance<T> {

        private final TypeQualifier<T> qualifier;
        private final T                instance;

        public QualifiedInstance(TypeQualifier<T> qualifier, T instance) {
            this.qualifier = qualifier;
            this.instance = instance;
        }

        public TypeQualifier<T> qualifier() {
            return qualifier;
        }

        public T get() {
            return instance;
        }
    }
}
