package oracle.dbtools.common.util;

import java.lang.invoke.MethodType;

/**
 * Reads text as a value of a primitive type, its box, or String.
 */
public final class PrimitiveTypes {

    private PrimitiveTypes() {
    }

    /**
     * @throws IllegalArgumentException when the text is not a value of the type, or the type is not
     *         supported
     */
    public static Object valueOf(String text, Class<?> type) {
        Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        if (boxed == String.class) {
            return text;
        } else if (boxed == Boolean.class) {
            return Boolean.valueOf(text.trim());
        } else if (boxed == Integer.class) {
            return Integer.valueOf(text.trim());
        } else if (boxed == Long.class) {
            return Long.valueOf(text.trim());
        } else if (boxed == Double.class) {
            return Double.valueOf(text.trim());
        }
        throw new IllegalArgumentException("Unsupported setting type: " + type.getName());
    }
}
