package oracle.dbtools.common.stmt;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds {@link Statement}s.
 */
public final class StatementsProvider {
    private static final StatementsProvider INSTANCE = new StatementsProvider();

    private StatementsProvider() {
    }

    public static StatementsProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a callable statement, such as a PL/SQL block.
     */
    public Builder call() {
        return new Builder();
    }

    /**
     * Collects the text and the declared parameters of one statement.
     */
    public static final class Builder {
        private final StringBuilder text = new StringBuilder();
        private final List<Statement.Parameter> parameters = new ArrayList<>();

        private Builder() {
        }

        public Builder append(String sql) {
            text.append(sql);
            return this;
        }

        /**
         * Declares a bind parameter that the text names as {@code :name}.
         */
        public Builder parameter(String name, Class<?> type, ParameterAccess access) {
            parameters.add(new Statement.Parameter(name, type, access));
            return this;
        }

        public Statement build() {
            return new Statement(text.toString(), parameters);
        }
    }
}
