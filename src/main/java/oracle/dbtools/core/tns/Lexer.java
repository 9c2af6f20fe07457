/*
 * Reads the whole input into one string and walks it once, making one token per piece. The pieces
 * are a punctuation character, a line end, a comment, a quoted atom, or the longest run of blank
 * or of non-blank characters. Each token records its zero-based line and column. EntryParser
 * relies on the column being 0 to spot where a new entry starts.
 */
package oracle.dbtools.core.tns;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits TNS text into tokens without losing a character, so joining the token texts gives the
 * input back. A comment runs from '#' to the line end, a quoted atom to its closing quote or the
 * line end. Holds no state, so one instance serves every read.
 */
class Lexer {

    List<Token> tokens(Reader reader) {
        String text = read(reader);
        List<Token> tokens = new ArrayList<>();
        int line = 0;
        int column = 0;
        int index = 0;
        while (index < text.length()) {
            char c = text.charAt(index);
            int end = index + 1;
            Token.Type type;
            switch (c) {
                case '\r':
                case '\n':
                    type = Token.Type.EOL;
                    // A \r\n pair forms one EOL token, so the line count rises once; a lone \r or
                    // \n also ends a line.
                    if (c == '\r' && end < text.length() && text.charAt(end) == '\n') {
                        end++;
                    }
                    break;
                case '(':
                    type = Token.Type.BEGIN_PAIR;
                    break;
                case ')':
                    type = Token.Type.END_PAIR;
                    break;
                case '=':
                    type = Token.Type.EQ;
                    break;
                case ',':
                    type = Token.Type.SEPARATOR;
                    break;
                case '#':
                    type = Token.Type.COMMENT;
                    // The comment stops before the line break, so the break still becomes its own
                    // EOL token.
                    end = lineEnd(text, index);
                    break;
                case '"':
                case '\'':
                    type = c == '"' ? Token.Type.DOUBLE_QUOTED_ATOM : Token.Type.SINGLE_QUOTED_ATOM;
                    // The search for the closing quote starts after the opening one.
                    int close = text.indexOf(c, end);
                    // The atom ends at the closing quote, or at the line end if that comes first.
                    // For example, "a"b gives the atom "a" with close 2 and end 3, while an
                    // unclosed quote runs to the line end.
                    end = close < 0 ? lineEnd(text, index) : Math.min(close + 1, lineEnd(text, index));
                    break;
                default:
                    type = isBlank(c) ? Token.Type.WHITESPACE : Token.Type.UNQUOTED_ATOM;
                    // The run grows while characters stay of the same kind and are not delimiters,
                    // so "ab cd" gives ab, a space and cd. Quotes do not end an unquoted atom, so
                    // ab"c is one atom.
                    while (end < text.length() && isBlank(text.charAt(end)) == isBlank(c) && !isDelimiter(text.charAt(end))) {
                        end++;
                    }
            }
            tokens.add(new Token(type, text.substring(index, end), OracleConfiguration.Position.of(line, column)));
            if (type == Token.Type.EOL) {
                line++;
                column = 0;
            } else {
                // Columns count characters, so a tab moves the column by one.
                column += end - index;
            }
            index = end;
        }
        return tokens;
    }

    private static String read(Reader reader) {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        try {
            // Reads in 8192-character chunks until the reader reports -1, and leaves the reader
            // open.
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                text.append(buffer, 0, read);
            }
        } catch (IOException e) {
            // The IOException is wrapped unchecked so that tokens declares no checked exception.
            throw new UncheckedIOException(e);
        }
        return text.toString();
    }

    private static int lineEnd(String text, int index) {
        while (index < text.length() && text.charAt(index) != '\n' && text.charAt(index) != '\r') {
            index++;
        }
        return index;
    }

    private static boolean isBlank(char c) {
        // Line breaks do not count as blank, so a whitespace run never swallows them and they
        // always reach the EOL case.
        return c != '\n' && c != '\r' && Character.isWhitespace(c);
    }

    private static boolean isDelimiter(char c) {
        // These characters end an unquoted atom, so a '#' right after an atom still starts a
        // comment.
        return "()=,#\r\n".indexOf(c) >= 0;
    }
}
