package oracle.dbtools.core.io;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes text to an Appendable, turning its IOException into an UncheckedIOException.
 */
public final class Printable {
    private final Appendable out;

    private Printable(Appendable out) {
        this.out = out;
    }

    public static Printable of(Appendable out) {
        return new Printable(out);
    }

    public Printable format(String format, Object... args) {
        return print(String.format(format, args));
    }

    public Printable println(CharSequence text) {
        return print(text).print(System.lineSeparator());
    }

    /**
     * Writes the given number of spaces once; it sets no lasting indent.
     */
    public Printable indent(int spaces) {
        return print(" ".repeat(spaces));
    }

    private Printable print(CharSequence text) {
        try {
            out.append(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
