/*
 * Immutable run of lexer tokens that also acts as text, caching its joined form on the first
 * toString call; Entry keeps its two sides as TokenStreams trimmed of surrounding whitespace and
 * line-end tokens.
 */
package oracle.dbtools.core.tns;

import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.text.CharSequenceTrait;

class TokenStream extends Slice.Base<Token> implements CharSequenceTrait {
    private static final TokenStream EMPTY = new TokenStream(Slice.empty());

    private final Slice.Immutable<Token> tokens;
    private transient String text;

    private TokenStream(Slice.Immutable<Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * Reuses an existing TokenStream, maps any empty slice to the shared EMPTY instance and copies
     * anything else into an immutable slice.
     */
    static TokenStream of(Slice<? extends Token> tokens) {
        if (tokens instanceof TokenStream) {
            return (TokenStream) tokens;
        } else if (tokens.isEmpty()) {
            return EMPTY;
        }
        return new TokenStream(Slice.Immutable.copyOf(tokens));
    }

    private static boolean isTrimmable(Token token) {
        return token.type == Token.Type.WHITESPACE || token.type == Token.Type.EOL;
    }

    @Override
    public Token get(int index) throws IndexOutOfBoundsException {
        return tokens.get(index);
    }

    @Override
    public int size() {
        return tokens.size();
    }

    @Override
    public TokenStream slice() {
        return this;
    }

    @Override
    public TokenStream slice(int offset, int length) {
        return of(tokens.slice(offset, length));
    }

    @Override
    public TokenStream slice(int offset) {
        // Everything from offset to the end.
        return slice(offset, tokens.size() - offset);
    }

    public String toString() {
        if (text == null) {
            text = join();
        }
        return text;
    }

    /**
     * Drops leading, then trailing, WHITESPACE and EOL tokens, and returns this when none are
     * dropped. Example: [WHITESPACE, A, EOL] gives start 1 and length 2, so slice(1, 1) holds just
     * A. An all-blank stream ends with start equal to length and yields the empty stream.
     */
    public TokenStream trim() {
        int length = size();
        int start;
        for (start = 0; start < length; start++) {
            Token token = get(start);
            if (!isTrimmable(token)) {
                break;
            }
        }
        for (; start < length; length--) {
            Token token = get(length - 1);
            if (!isTrimmable(token)) {
                break;
            }
        }
        return start <= 0 && length >= size() ?
                this : slice(start, length - start);
    }
}
