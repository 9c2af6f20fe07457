/* Plain stand-in of the injection container. */
package oracle.dbtools.plugin.api.types;

/**
 * Plain stand-in of the injection container's type qualifier: a type and an optional name.
 */
public class TypeQualifier<T> {

    private final Class<T> type;
    private final String   name;

    public TypeQualifier(Class<T> type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Qualifies every instance of the type, named or not.
     */
    public static <T> TypeQualifier<T> any(Class<T> type) {
        return new TypeQualifier<>(type, null);
    }

    public Class<T> type() {
        return type;
    }

    public String name() {
        return name;
    }
}
