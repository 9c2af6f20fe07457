package oracle.dbtools.core.tns;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.Slice;

/**
 * Splits a TNS file into entries. A value in column 0 begins a new entry and continuation lines
 * are indented. Blank lines and comments between entries are dropped.
 */
class EntryParser {
    private final Lexer lexer;

    private EntryParser(Lexer lexer) {
        this.lexer = lexer;
    }

    static EntryParser of(Lexer lexer) {
        return new EntryParser(lexer);
    }

    Stream<OracleConfiguration.Entry> parse(Reader reader) {
        List<Token> tokens = lexer.tokens(reader);
        List<OracleConfiguration.Entry> entries = new ArrayList<>();
        int start = -1;
        int end = -1;
        for (int i = 0; i < tokens.size(); i++) {
            Token token = tokens.get(i);
            if (token.type == Token.Type.WHITESPACE || token.type == Token.Type.EOL || token.type == Token.Type.COMMENT) {
                continue;
            }
            if (start < 0 || token.isValue() && token.start.column() == 0) {
                if (start >= 0) {
                    entries.add(entry(tokens.subList(start, end + 1)));
                }
                start = i;
            }
            end = i;
        }
        if (start >= 0) {
            entries.add(entry(tokens.subList(start, end + 1)));
        }
        return entries.stream();
    }

    private static OracleConfiguration.Entry entry(List<Token> run) {
        Slice<Token> tokens = Slice.Immutable.copyOf(run);
        // A run without '=' is parsed as a nameless value, so its fault is reported as a syntax
        // error; a lone value is the entry that names itself.
        if (run.size() == 1 && run.get(0).isValue() || run.stream().anyMatch((token) -> token.type == Token.Type.EQ)) {
            return OracleConfiguration.Entry.of(tokens);
        }
        return OracleConfiguration.Entry.of(Slice.empty(), tokens);
    }
}
