package oracle.dbtools.core.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.CharBuffer;

/**
 * Adapts text and character sources to one another.
 */
public final class InputOutputStreams {
    private static final InputOutputStreams INSTANCE = new InputOutputStreams();

    private InputOutputStreams() {
    }

    public static InputOutputStreams instance() {
        return INSTANCE;
    }

    public Readable asReadable(CharSequence text) {
        return new StringReader(text.toString());
    }

    /**
     * @return the argument when it is already a Reader, else a Reader that reads from it
     */
    public Reader asReader(Readable readable) {
        if (readable instanceof Reader) {
            return (Reader) readable;
        }
        return new Reader() {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                return readable.read(CharBuffer.wrap(buffer, offset, length));
            }

            @Override
            public void close() {
            }
        };
    }
}
