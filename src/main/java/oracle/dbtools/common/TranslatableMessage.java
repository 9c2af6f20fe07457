package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A message for a user, already put in the user's language.
 */
public class TranslatableMessage implements Translatable {

    private final String text;

    public TranslatableMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
