/* Plain stand-in of the injection container. */
package oracle.dbtools.common.di;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Plain stand-in of the injection container: one scope of typed and named values. It discovers and
 * constructs nothing; the caller that assembles a scope hands in every value, named values (declared
 * ConfigurationSettings among them) through {@link Builder#named(Map)}.
 */
public class Services implements Instances {

    private final List<QualifiedInstance<Object>> instances = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The types of this scope; the stand-in keeps one scope, so this is the scope itself.
     */
    public Services types() {
        return this;
    }

    public Instances singletons() {
        return this;
    }

    /**
     * The value registered under the type, or null.
     */
    public <T> T get(Class<T> type) {
        for (QualifiedInstance<Object> instance : instances) {
            if (instance.qualifier().type() == type && instance.qualifier().name() == null) {
                return type.cast(instance.get());
            }
        }
        return null;
    }

    /**
     * The value of the type registered under the name, or null.
     */
    public <T> T get(Class<T> type, String name) {
        for (QualifiedInstance<Object> instance : instances) {
            if (name.equals(instance.qualifier().name()) && type.isInstance(instance.get())) {
                return type.cast(instance.get());
            }
        }
        return null;
    }

    @Override
    public <T> InstanceProvider<T> select(TypeQualifier<T> qualifier) {
        List<T> selected = new ArrayList<>();
        for (QualifiedInstance<T> instance : qualifiedInstances(qualifier.type())) {
            selected.add(instance.get());
        }
        return selected::iterator;
    }

    @Override
    public <T> Iterable<QualifiedInstance<T>> qualifiedInstances(Class<T> type) {
        List<QualifiedInstance<T>> found = new ArrayList<>();
        for (QualifiedInstance<Object> instance : instances) {
            if (type.isInstance(instance.get())) {
                String name = instance.qualifier().name();
                found.add(new QualifiedInstance<>(new TypeQualifier<>(type, name), type.cast(instance.get())));
            }
        }
        return found;
    }

    /**
     * Assembles the scope.
     */
    public static class Builder {

        private final Services services = new Services();

        public Services services() {
            return services;
        }

        /**
         * Registers the instance under the type, in place of any earlier one.
         */
        public Builder set(Class<?> type, Object instance) {
            services.instances.removeIf(old -> old.qualifier().type() == type && old.qualifier().name() == null);
            services.instances.add(new QualifiedInstance<>(new TypeQualifier<>((Class<Object>) type, null), instance));
            return this;
        }

        /**
         * Registers each value under its name, in place of an earlier one of the same name and class.
         */
        public Builder named(Map<String, ?> values) {
            for (Map.Entry<String, ?> value : values.entrySet()) {
                services.instances.removeIf(old -> value.getKey().equals(old.qualifier().name())
                        && old.get().getClass() == value.getValue().getClass());
                services.instances.add(new QualifiedInstance<>(new TypeQualifier<>(Object.class, value.getKey()), value.getValue()));
            }
            return this;
        }
    }
}
