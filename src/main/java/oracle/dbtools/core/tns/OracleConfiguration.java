/*
 * Holds a parsed configuration as a tree of nodes, and turns text into that tree and back.
 * Entry.parser() splits text into entries. Each entry's right side is then parsed on its own by
 * feeding its significant tokens through the toConfiguration collector, whose Parser drives a
 * chain of nested Builders, and the result is attached under every name on the entry's left side.
 * A node with a non-null value is an atom, otherwise it is a list of child nodes. Rendering walks
 * the tree recursively and picks parentheses and line breaks by RenderMode, names compare
 * case-insensitively, and each Entry caches either its parsed value or its SyntaxException.
 */
package oracle.dbtools.core.tns;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.io.InputOutputStreams;
import oracle.dbtools.core.text.CharSequenceTrait;
import oracle.dbtools.core.util.Throwables;

public class OracleConfiguration {
    /**
     * Child nodes, meaningful only when value is null; nodes built through Builder get an
     * unmodifiable copy, which lets withName share it.
     */
    private final List<OracleConfiguration> elements;
    private final Name name;
    /**
     * Atom text, or null for a list node; valueType() decides the kind from this field alone.
     */
    private final String value;

    private OracleConfiguration(Name name, String value, List<OracleConfiguration> elements) {
        this.name = name;
        this.value = value;
        this.elements = elements;
    }

    private OracleConfiguration(Builder builder) {
        // An empty value buffer becomes null, so a builder that got no atom text, or whose text
        // was cleared by element(), yields a LIST node; List.copyOf keeps later builder changes
        // from reaching the node.
        this(builder.name, builder.value.length() == 0 ? null : builder.value.toString(), List.copyOf(builder.elements));
    }

    /**
     * Parses a whole configuration into one unnamed root list whose children are the entries, each
     * named by its left side. Example: A=(B=1) gives a root with one child A, which is itself a
     * list holding the atom B=1. Each right side is parsed as its entry is added, so the first
     * malformed entry throws its SyntaxException here and nothing is returned.
     */
    public static OracleConfiguration of(CharSequence content) {
        var builder = builder();
        Stream<Entry> entries = read(InputOutputStreams.instance().asReadable(content));
        entries.forEach((entry) -> entry.add(builder));
        return builder.build();
    }

    /**
     * Splits text into entries without parsing their values, so each entry's validity can be
     * checked one by one.
     */
    public static Stream<Entry> read(Readable content) {
        return Entry.parser().parse(InputOutputStreams.instance().asReader(content));
    }

    /**
     * Appends node to text; a root node (null name) prints only its content. In REGULAR mode a
     * named node is wrapped as (NAME=...), and in TOP_LEVEL mode it is written NAME=... followed
     * by a newline. Only the children of a root rendered in FILE mode become TOP_LEVEL, and every
     * deeper level is REGULAR.
     */
    private static void render(StringBuilder text, OracleConfiguration node, RenderMode renderMode) {
        Name name = node.name();
        boolean isRoot = name == null;
        if (RenderMode.REGULAR == renderMode && !isRoot) {
            text.append('(');
        }
        if (!isRoot) {
            text.append(name);
            text.append('=');
        }
        if (ValueType.ATOM == node.valueType()) {
            // Surrounding whitespace is removed before the quoting test, so " x " prints as x.
            String value = node.value().strip();
            if (requiresQuoting(value)) {
                text.append("\"");
                text.append(value);
                text.append("\"");
            } else {
                text.append(value);
            }
        } else {
            for (OracleConfiguration element : node.elements()) {
                // Example: FILE rendering of a root holding A, whose child is B=1, yields A=(B=1)
                // followed by a newline.
                var childRenderMode = RenderMode.FILE == renderMode && isRoot ? RenderMode.TOP_LEVEL : RenderMode.REGULAR;
                render(text, element, childRenderMode);
            }
        }
        if (RenderMode.REGULAR == renderMode && !isRoot) {
            text.append(')');
        } else if (RenderMode.TOP_LEVEL == renderMode && !isRoot) {
            text.append('\n');
        }
    }

    private static String render(OracleConfiguration element, RenderMode renderMode) {
        StringBuilder b = new StringBuilder();
        render(b, element, renderMode);
        return b.toString();
    }

    /**
     * Quotes text that contains whitespace (so it does not match \S+), unless it already starts
     * and ends with a double quote. Example: my db gets quotes, while mydb and "my db" stay as
     * they are.
     */
    private static boolean requiresQuoting(String text) {
        return !text.matches("\\S+") && (!text.startsWith("\"") || !text.endsWith("\""));
    }

    /**
     * Drops comments, whitespace and line ends, then parses the remaining tokens into a
     * configuration.
     */
    static OracleConfiguration of(Stream<Token> tokens) {
        return tokens.filter(OracleConfiguration::isSignificant).collect(toConfiguration());
    }

    /**
     * Collector that wraps Parser; its combiner throws UnsupportedOperationException, so it works
     * only on a sequential stream that delivers tokens in order.
     */
    static Collector<Token, Parser, OracleConfiguration> toConfiguration() {
        return new Collector<>() {

            @Override
            public Supplier<Parser> supplier() {
                return Parser::new;
            }

            @Override
            public BiConsumer<Parser, Token> accumulator() {
                return Parser::accept;
            }

            @Override
            public BinaryOperator<Parser> combiner() {
                return (first, second) -> {
                    throw new UnsupportedOperationException();
                };
            }

            @Override
            public Function<Parser, OracleConfiguration> finisher() {
                return Parser::configuration;
            }

            @Override
            public Set<Characteristics> characteristics() {
                return Set.of(Characteristics.UNORDERED);
            }
        };
    }

    /**
     * Comments, whitespace and line ends carry no structure; every other token type reaches the
     * Parser.
     */
    private static boolean isSignificant(Token token) {
        switch (token.type) {
            case COMMENT:
            case WHITESPACE:
            case EOL:
                return false;
            default:
                break;
        }
        return true;
    }

    public static Builder builder() {
        // The root builder has no end action, so calling endPair on it throws.
        return new Builder(null);
    }

    /**
     * Copies this node under a new name, keeping the value and sharing the same child list;
     * Entry.add uses it to attach one parsed value under several names.
     */
    OracleConfiguration withName(CharSequence name) {
        return new OracleConfiguration(Name.of(name), value, elements);
    }

    /**
     * Returns -1 for an atom, which sets it apart from an empty list, which returns 0.
     */
    public int size() {
        if (ValueType.ATOM == valueType()) {
            return -1;
        }
        return elements().size();
    }

    public OracleConfiguration get(int index) {
        if (ValueType.ATOM == valueType()) {
            // Atoms have no children, so any index is out of range.
            throw new IndexOutOfBoundsException(index);
        }
        return elements().get(index);
    }

    public List<OracleConfiguration> elements() {
        return elements;
    }

    public Name name() {
        return name;
    }

    public String toString() {
        // The default text uses FILE mode, giving one NAME=value line per child of the root.
        return toString(RenderMode.FILE);
    }

    public String toString(RenderMode renderMode) {
        return render(this, renderMode);
    }
    
    /**
     * Value of this configuration
     * 
     * @return If the value is an atom, then the atom value.  If the value is a list, then null
     * @see #valueToString() 
     */
    public String value() {
        return value;
    }

    /**
     * Get the string representation of the value. If the value is atomic, then this returns
     * the atom's text value.  If the value is nested, then this returns the text representation
     * of the values elements.
     * 
     * @return Text representation of the value
     */
    public String valueToString() {
        // Example: for a list whose children are B=1 and C=2 this returns (B=1)(C=2); the node's
        // own name is not included.
        switch (valueType()) {
            case ATOM:
                return value();
            case LIST:
            default:
                StringBuilder text = new StringBuilder();
                elements().forEach((e) -> render(text, e, RenderMode.REGULAR));
                return text.toString();
        }
    }

    public ValueType valueType() {
        return value == null ? ValueType.LIST : ValueType.ATOM;
    }

    public void write(Appendable output) throws IOException {
        // Writes the FILE rendering; any IOException comes from the Appendable.
        output.append(this.toString());
    }

    /**
     * FILE is for a whole configuration, REGULAR for the parenthesized form and TOP_LEVEL for one
     * line without parentheses; see render for how they combine.
     */
    public enum RenderMode {
        FILE, REGULAR, TOP_LEVEL
    }

    public enum ValueType {
        ATOM, LIST
    }

    /**
     * State machine that checks each token against the one before it, then builds the tree.
     * builder is the Builder for the innermost open pair and root is the outermost one; rhs is
     * true while the next atom is a value and false while it is a name.
     */
    private static class Parser implements Consumer<Token> {
        private final Builder root;
        private Token previousToken;
        private Builder builder;
        private boolean rhs;

        private Parser(Builder root) {
            this.root = root;
            builder = root;
            // Starts on the value side, so content with no pairs, such as a bare atom x, becomes
            // the root's own value and the result is an atom.
            rhs = true;
        }

        Parser() {
            this(builder());
        }

        /**
         * Every BEGIN_PAIR must have been closed; otherwise builder is still a nested one, and the
         * error points just after the last token.
         */
        OracleConfiguration configuration() {
            if (builder != root) {
                throw SyntaxErrors.expectedAfter(previousToken, Token.Type.END_PAIR);
            }
            return root.build();
        }

        private void allowAtomOrStartList(Token token) {
            SyntaxErrors.allow(token, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM, Token.Type.BEGIN_PAIR);
        }

        private void allowAtomOrStartListOrEndList(Token token) {
            SyntaxErrors.allow(token, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM, Token.Type.BEGIN_PAIR, Token.Type.END_PAIR);
        }

        private void allowAtom(Token token) {
            SyntaxErrors.allow(token, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM);
        }

        private void allowEquals(Token token) {
            SyntaxErrors.allow(token, Token.Type.EQ);
        }

        private void allowSeparatorOrEndList(Token token) {
            SyntaxErrors.allow(token, Token.Type.SEPARATOR, Token.Type.END_PAIR);
        }

        private void allowEndList(Token token) {
            SyntaxErrors.allow(token, Token.Type.END_PAIR);
        }

        private void allowEndListOrStartList(Token token) {
            SyntaxErrors.allow(token, Token.Type.END_PAIR, Token.Type.BEGIN_PAIR);
        }

        private void allowUnquotedAtom(Token token) {
            SyntaxErrors.allow(token, Token.Type.UNQUOTED_ATOM);
        }

        @Override
        public void accept(Token token) {
            //Basic parsing logic
            if (previousToken == null) {
                allowAtomOrStartList(token);
            } else {
                // The allowed next types depend on the previous token. A pair opens with a name,
                // and a name needs =. An unquoted value may be followed by a comma or a close, but
                // a quoted value only by a close. After a close, only another close or a new pair
                // may follow.
                switch (previousToken.type) {
                    case BEGIN_PAIR:
                        // Set when the token after BEGIN_PAIR arrives, so that atom is taken as
                        // the pair's name.
                        rhs = false;
                        allowAtom(token);
                        break;
                    case END_PAIR:
                        allowEndListOrStartList(token);
                        break;
                    case UNQUOTED_ATOM:
                        if (rhs) {
                            allowSeparatorOrEndList(token);
                        } else {
                            allowEquals(token);
                        }
                        break;
                    case DOUBLE_QUOTED_ATOM:
                    case SINGLE_QUOTED_ATOM:
                        if (rhs) {
                            allowEndList(token);
                        } else {
                            allowEquals(token);
                        }
                        break;
                    case EQ:
                        allowAtomOrStartListOrEndList(token);
                        break;
                    case SEPARATOR:
                        // After a comma only another unquoted atom is allowed, so quoted items
                        // cannot join a comma list.
                        allowUnquotedAtom(token);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected previous token: " + previousToken.type);
                }
            }
            // Example: (A=(B=1)) opens a child and names it A, then opens a grandchild B with
            // value 1. Closing B adds it to A, and closing A adds A to the root.
            switch (token.type) {
                case SINGLE_QUOTED_ATOM:
                case DOUBLE_QUOTED_ATOM:
                case UNQUOTED_ATOM:
                    if (rhs) {
                        // Value text accumulates; together with the SEPARATOR case below, A=x,y
                        // stores the single atom x,y.
                        builder.value(token.text);
                    } else {
                        builder.name(token.text);
                    }
                    break;
                case BEGIN_PAIR:
                    // Opens a child builder; its endPair hands the built child to this builder's
                    // element method and returns this builder.
                    builder = builder.beginPair();
                    break;
                case END_PAIR:
                    // A close with no open pair at the top level is reported as a missing
                    // BEGIN_PAIR.
                    if (builder == root) {
                        throw SyntaxErrors.expected(token, Token.Type.BEGIN_PAIR);
                    }
                    builder = builder.endPair();
                    break;
                case SEPARATOR:
                    builder.value(",");
                    break;
                case EQ:
                    // rhs then stays true through any closes and is reset only by the token after
                    // the next BEGIN_PAIR.
                    rhs = true;
                    break;
                default:
                    throw SyntaxErrors.expected(token, Token.Type.EQ, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM, Token.Type.BEGIN_PAIR, Token.Type.END_PAIR);
            }
            // Stored only after both checks pass, so a rejected token never becomes the reference
            // for the next one.
            previousToken = token;
        }

        @Override
        public String toString() {
            // Renders the tree built so far, starting from the root.
            return root.toString();
        }
    }

    /**
     * Immutable pair of a position and a message that describes one parse failure.
     */
    public static class SyntaxError {
        private final Position position;
        private final CharSequence message;

        private SyntaxError(Builder builder) {
            this.position = builder.position;
            this.message = builder.message;
        }

        static Builder builder() {
            return new Builder();
        }

        static SyntaxError of(Position position, String message) {
            return builder().position(position).message(message).build();
        }

        /**
         * Error message
         *
         * @return Basic error message
         */
        public CharSequence message() {
            return message;
        }

        /**
         * Position of error
         *
         * @return Position of error
         */
        public Position position() {
            return position;
        }

        static final class Builder {
            private Position position;
            private CharSequence message;

            private Builder() {
            }

            Builder position(Position position) {
                this.position = position;
                return this;
            }

            Builder message(CharSequence message) {
                this.message = message;
                return this;
            }

            SyntaxError build() {
                return new SyntaxError(this);
            }
        }
    }

    /**
     * Unchecked exception carrying a SyntaxError; its message is "Syntax error: " plus the error's
     * message, and the cause's text is not added to it.
     */
    public static class SyntaxException extends IllegalStateException {
        private final SyntaxError error;

        private SyntaxException(SyntaxError error, Throwable cause) {
            super(message(error, cause), cause);
            this.error = error;
        }

        static SyntaxException of(SyntaxError error, Throwable cause) {
            return new SyntaxException(error, cause);
        }

        static SyntaxException of(SyntaxError error) {
            return of(error, null);
        }

        static SyntaxException of(String source, Throwable cause) {
            // The text from Throwables.message fills {1} in the template below, and source fills
            // {0}; the cause is also kept as the exception's cause.
            String message = Throwables.message(cause);
            String hardCodedMessage = "TNS Configuration has a syntax error. The following error occurred when parsing: {0}, error: {1}. Ensure the TNS configuration resource is well-formed";
            // Always reports position [0:0], with the source and the cause's message filled in.
            return new SyntaxException(SyntaxError.of(Position.of(0, 0), MessageFormat.format(hardCodedMessage, source, message)), cause);
        }

        private static String message(SyntaxError error, Throwable cause) {
            return "Syntax error: " + error.message();
        }

        public SyntaxError error() {
            return error;
        }
    }

    /**
     * Mutable node under construction that holds either atom text or child elements, since adding
     * one clears the other. endListAction links a nested builder to its parent and is null only
     * for root builders made by builder().
     */
    public static class Builder {
        private final Function<OracleConfiguration, Builder> endListAction;
        private final List<OracleConfiguration> elements;
        private final StringBuilder value;
        private Name name;

        private Builder(Function<OracleConfiguration, Builder> endListAction) {
            this.endListAction = endListAction;
            this.value = new StringBuilder();
            this.elements = new ArrayList<>();
        }

        public Builder name(CharSequence name) {
            this.name = Name.of(name);
            return this;
        }

        /**
         * null clears the text. Any other value drops existing children and is appended to earlier
         * text rather than replacing it.
         */
        public Builder value(CharSequence value) {
            if (value == null) {
                this.value.setLength(0);
            } else {
                //consider updating instead of overwriting
                elements.clear();

                this.value.append(value);
            }
            return this;
        }

        public Builder element(OracleConfiguration element) {
            //consider discarding complex if certain configurations are not allowed to mix child atoms and values
            value.setLength(0);
            elements.add(element);
            return this;
        }

        public Builder beginPair() {
            //TODO consider tracking nesting level
            return new Builder(this::element);
        }

        public Builder endPair() {
            if (endListAction == null) {
                // Reached when endPair is called on the root builder, which has no parent to return to.
                throw new IllegalStateException();
            }
            // Builds this node and passes it to the parent's element method, which returns the
            // parent builder so work continues there.
            return endListAction.apply(build());
        }

        /**
         * Adds a named atom child; for example atom("A", "1") renders as (A=1).
         */
        public Builder atom(CharSequence name, CharSequence value) {
            return element(builder().name(name).value(value).build());
        }

        public OracleConfiguration build() {
            return new OracleConfiguration(this);
        }

        public String toString() {
            return build().toString();
        }
    }

    /**
     * Zero-based line and column of a token; plus shifts both values, for example to show
     * one-based positions.
     */
    public static class Position {
        int line;
        int column;

        private Position(Builder builder) {
            this.column = builder.column;
            this.line = builder.line;
        }

        static Builder builder() {
            return new Builder();
        }

        static Position of(int line, int column) {
            return builder().line(line).column(column).build();
        }

        public int column() {
            return column;
        }

        public int line() {
            return line;
        }

        /**
         * Example: [3:4].plus(1, 1) is [4:5].
         */
        Position plus(int line, int column) {
            return builder().line(this.line + line).column(this.column + column).build();
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass())
                return false;
            Position position = (Position) o;
            return line == position.line && column == position.column;
        }

        @Override
        public int hashCode() {
            return Objects.hash(line, column);
        }

        @Override
        public String toString() {
            return "[" + line + ":" + column + "]";
        }

        static final class Builder {
            private int column;
            private int line;

            private Builder() {
            }

            Builder column(int column) {
                this.column = column;
                return this;
            }

            Builder line(int line) {
                this.line = line;
                return this;
            }

            Position build() {
                return new Position(this);
            }
        }
    }

    /**
     * Keeps the name as written for output, but compares and hashes on its upper-cased form in
     * Locale.ROOT, so host and HOST are equal keys whatever the default locale.
     */
    public static class Name implements CharSequenceTrait {
        private final String name;
        private transient final String normalized;

        private Name(String name) {
            this.name = name;
            this.normalized = name.toUpperCase(Locale.ROOT);
        }

        /**
         * Returns null for null and reuses an existing Name, so Name.of(Name.of(x)) yields the
         * same instance.
         */
        public static Name of(CharSequence name) {
            if (name == null) {
                return null;
            } else if (name instanceof Name) {
                return (Name) name;
            }
            return new Name(name.toString());
        }


        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass())
                return false;
            Name name = (Name) o;
            return Objects.equals(normalized, name.normalized);
        }

        public int hashCode() {
            return Objects.hashCode(normalized);
        }

        public String toString() {
            return name;
        }
    }

    /**
     * One name=value entry held as raw tokens. Its value is parsed only on demand, and the result
     * or the SyntaxException is cached in the transient fields.
     */
    public static class Entry {
        /**
         * One parser instance is shared by every Entry.parser() call.
         */
        private final static EntryParser ENTRY_PARSER = EntryParser.of(new Lexer());
        private final TokenStream lhs;
        private final TokenStream rhs;
        private final TokenStream source;
        private transient SyntaxException error;
        private transient OracleConfiguration valueAsConfiguration;

        private Entry(TokenStream lhs, TokenStream rhs, TokenStream source) {
            // Whitespace and line ends around each side are dropped, so the entry's text and its
            // equality do not depend on surrounding layout. line() reads the untrimmed source.
            this.lhs = lhs.trim();
            this.rhs = rhs.trim();
            this.source = source;
        }

        static Entry of(Slice<Token> lhs, Slice<Token> rhs) {
            // Uses rhs as the source, so line() reads only from the value tokens.
            return of(lhs, rhs, rhs);
        }

        private static Entry of(Slice<Token> lhs, Slice<Token> rhs, Slice<Token> source) {
            return new Entry(TokenStream.of(lhs), TokenStream.of(rhs), TokenStream.of(source));
        }

        /**
         * Splits at the first = token, and any later = stays in the value. Example: A=(B=1) gives
         * lhs A and rhs (B=1).
         */
        static Entry of(Slice<Token> tokens) {
            int eq = -1;
            for (int i = 0; i < tokens.size(); i++) {
                Token token = tokens.get(i);
                if (Token.Type.EQ == token.type) {
                    eq = i;
                    break;
                }
            }
            // Without =, a single value token serves as both the left and the right side, so the
            // name and the value are the same atom; anything else is rejected, with the tokens in
            // the message.
            if (eq == -1) {
                if (tokens.size() == 1 && tokens.first().isValue()) {
                    //Special case exception allowing for no equal sign when the value is a single atom
                    return of(tokens, tokens);
                } else {
                    throw new IllegalArgumentException(tokens.toString());
                }
            }
            Slice<Token> lhs = tokens.slice(0, eq);
            Slice<Token> rhs = tokens.slice(eq + 1);
            return of(lhs, rhs, tokens);
        }

        static EntryParser parser() {
            return ENTRY_PARSER;
        }

        /**
         * Each value token on the left becomes a name, kept in order and without duplicates; add
         * attaches the same value under each of them.
         */
        public Set<String> names() {
            return lhs.stream()
                    .filter(Token::isValue)
                    .map((token) -> token.text)
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        }

        public String name() {
            // Throws NoSuchElementException when the left side has no value tokens.
            return names().stream().findFirst().orElseThrow();
        }

        public String valueAsString() {
            return rhs.toString();
        }

        /**
         * Parses the value, throwing the cached SyntaxException if it is invalid, and adds it to
         * builder once per name.
         */
        void add(Builder builder) {
            OracleConfiguration configuration = valueAsConfiguration();
            for (String name : names()) {
                builder.element(configuration.withName(name));
            }
        }

        public OracleConfiguration valueAsConfiguration() {
            load();
            if (valueAsConfiguration == null) {
                throw error;
            }
            return valueAsConfiguration;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Entry entry = (Entry) o;
            //Discarding position.. two entries might be equal for different positions in a stream
            return Objects.equals(lhs, entry.lhs) && Objects.equals(rhs, entry.rhs);
        }

        @Override
        public int hashCode() {
            return Objects.hash(lhs, rhs);
        }

        /**
         * Writes lhs=rhs from the trimmed sides; with an empty left side only the value is
         * written.
         */
        public String toString() {
            StringBuilder text = new StringBuilder();
            if (!lhs.isEmpty()) {
                text.append(lhs);
                text.append("=");
            }
            if (!rhs.isEmpty()) {
                text.append(rhs);
            }
            return text.toString();
        }

        public String line(Position position) {
            return line(position.line());
        }

        public String line(int line) {
            int firstLine = -1;
            if (!lhs.isEmpty()) {
                firstLine = lhs.get(0).start.line();
            } else if (!rhs.isEmpty()) {
                firstLine = rhs.get(0).start.line();
            } else {
                firstLine = 0;
            }
            int offset = line - firstLine;
            if (offset < 0) {
                throw new IndexOutOfBoundsException(line);
            }
            List<String> lines = source.toString().lines().collect(Collectors.toList());
            return lines.get(offset);
        }

        /**
         * Check if this entry is valid
         * @return If this entry is valid, returns true and calling {@link #error()} returns {@code null}
         */
        public boolean isValid() {
            return error() == null;
        }

        /**
         * Return this entry's error, if any.
         * @return Error from this entry, or {@code null}
         */
        public SyntaxException error() {
            load();
            return error;
        }

        /**
         * Runs the parse once, after which exactly one of the two fields is set. Only a
         * SyntaxException is cached; any other exception propagates, and the next call tries
         * again.
         */
        private void load() {
            if (error == null && valueAsConfiguration == null) {
                try {
                    this.valueAsConfiguration = OracleConfiguration.of(rhs.stream());
                } catch (SyntaxException e) {
                    error = e;
                }
            }
        }
    }
}
