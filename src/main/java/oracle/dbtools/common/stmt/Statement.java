package oracle.dbtools.common.stmt;

import java.util.List;

/**
 * A statement's text with its bind parameters, in the order they were declared. Built with
 * {@link StatementsProvider}.
 */
public final class Statement {
    private final String text;
    private final List<Parameter> parameters;

    Statement(String text, List<Parameter> parameters) {
        this.text = text;
        this.parameters = List.copyOf(parameters);
    }

    /**
     * Declared bind parameters, in declaration order.
     */
    public List<Parameter> parameters() {
        return parameters;
    }

    /**
     * The text followed by one comment line per declared parameter, in declaration order:
     * {@code -- name ACCESS Type}.
     */
    public static String encode(Statement stmt) {
        StringBuilder encoded = new StringBuilder(stmt.text);
        for (Parameter parameter : stmt.parameters) {
            encoded.append("\n-- ").append(parameter.name())
                    .append(' ').append(parameter.access())
                    .append(' ').append(parameter.type().getSimpleName());
        }
        return encoded.toString();
    }

    /**
     * A declared bind parameter: its name in the text (without the colon), its Java type and its
     * direction.
     */
    public record Parameter(String name, Class<?> type, ParameterAccess access) {
    }
}
