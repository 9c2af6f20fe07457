package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOStreamsProvider {

    private static final IOStreamsProvider INSTANCE = new IOStreamsProvider();

    private IOStreamsProvider() {
    }

    public static IOStreamsProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Copies what is left of the input to the output.
     */
    public long copy(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }
}
