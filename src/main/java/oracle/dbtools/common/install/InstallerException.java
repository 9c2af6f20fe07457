package oracle.dbtools.common.install;

import java.io.IOException;

/**
 * An install step that can't go on.
 */
public class InstallerException extends IOException {

    private static final long serialVersionUID = 1L;

    public InstallerException(String message) {
        super(message);
    }
}
