package NorriTix;

import rssbus.RSBException;

/**
 * The message table of the SQL parser and rewriters. It holds no translations, so every message
 * is given in English.
 */
public class Messages implements Localizer {
    public static final Messages INSTANCE = new Messages();

    @Override
    public String localize(String language, String text) {
        return text;
    }

    /**
     * The message in the current language.
     */
    public static String get(String text) {
        return MessageFormatter.format(INSTANCE, text);
    }

    public static String format(String text, Object... args) {
        return MessageFormatter.format(INSTANCE, text, args);
    }

    public static RSBException createException(String code, String text, Object... args) {
        return MessageFormatter.createException(INSTANCE, code, text, args);
    }
}
