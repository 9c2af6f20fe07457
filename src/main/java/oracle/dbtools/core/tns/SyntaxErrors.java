package oracle.dbtools.core.tns;

import java.util.Arrays;
import java.util.stream.Collectors;

import oracle.dbtools.core.tns.OracleConfiguration.Position;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxError;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxException;

/**
 * Builds the parser's syntax errors, each at the zero-based position of the token at fault.
 */
final class SyntaxErrors {

    private SyntaxErrors() {
    }

    static void allow(Token token, Token.Type... allowed) {
        for (Token.Type type : allowed) {
            if (token.type == type) {
                return;
            }
        }
        throw expected(token, allowed);
    }

    static SyntaxException expected(Token token, Token.Type... expected) {
        return error(token.start, expected, "'" + token.text + "'");
    }

    /**
     * The error for an entry that ends too soon, placed just after its last token.
     */
    static SyntaxException expectedAfter(Token last, Token.Type... expected) {
        return error(last.start.plus(0, last.text.length()), expected, "the end of the entry");
    }

    private static SyntaxException error(Position position, Token.Type[] expected, String found) {
        String types = Arrays.stream(expected).map(Enum::name).collect(Collectors.joining(" or "));
        return SyntaxException.of(SyntaxError.of(position, "Expected " + types + ", found " + found));
    }
}
