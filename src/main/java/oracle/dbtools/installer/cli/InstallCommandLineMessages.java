package oracle.dbtools.installer.cli;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The installer's messages, from InstallCommandLineMessages.properties beside this class; their
 * arguments fill {0}, {1}... as {@link MessageFormat} does.
 */
public final class InstallCommandLineMessages {

    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle(InstallCommandLineMessages.class.getName(),
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

    private InstallCommandLineMessages() {
    }

    public static TranslatableMessage from(String key, Object... args) {
        return new TranslatableMessage(format(key, args));
    }

    public static String format(String key, Object... args) {
        return MessageFormat.format(get(key), args);
    }

    /**
     * The message as written, without arguments.
     */
    public static String get(String key) {
        return MESSAGES.getString(key);
    }

    public static String getString(String key) {
        return get(key);
    }
}
