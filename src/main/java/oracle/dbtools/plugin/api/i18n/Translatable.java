package oracle.dbtools.plugin.api.i18n;

/**
 * Text for a user; its {@code toString()} gives the text.
 */
public interface Translatable {
}
