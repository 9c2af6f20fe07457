package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Makes {@link Translatable}s.
 */
public final class Translatables {

    private Translatables() {
    }

    /**
     * Text shown as it is in every language, such as a name.
     */
    public static Translatable notTranslatable(String text) {
        return new TranslatableMessage(text);
    }
}
