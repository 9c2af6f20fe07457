package oracle.dbtools.core.tns;

import java.util.Objects;

/**
 * A piece of a TNS file with its exact source text and the zero-based position of its first
 * character. Two tokens are equal when their type and text are, wherever they stand.
 */
class Token {
    final Type type;
    final String text;
    final OracleConfiguration.Position start;

    Token(Type type, String text, OracleConfiguration.Position start) {
        this.type = type;
        this.text = text;
        this.start = start;
    }

    boolean isValue() {
        return type == Type.SINGLE_QUOTED_ATOM || type == Type.DOUBLE_QUOTED_ATOM || type == Type.UNQUOTED_ATOM;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Token token = (Token) o;
        return type == token.type && text.equals(token.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, text);
    }

    @Override
    public String toString() {
        return text;
    }

    enum Type {
        WHITESPACE, EOL, COMMENT, BEGIN_PAIR, END_PAIR, EQ, SEPARATOR, SINGLE_QUOTED_ATOM, DOUBLE_QUOTED_ATOM, UNQUOTED_ATOM
    }
}
