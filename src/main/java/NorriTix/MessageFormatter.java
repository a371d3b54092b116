package NorriTix;

import rssbus.RSBException;

/**
 * Fills {0}, {1}, ... in a message after a message table has given its text in the current
 * language. Quotes are plain text, so "Unknown database '{0}'." is filled too.
 */
public class MessageFormatter {
  /**
   * The language whose translations the message tables hold.
   */
  public static final String JAPANESE = "ja";

  static String language = "en";

  public static String format(Localizer table, String message, Object... args) {
    String text = table == null ? message : table.localize(language, message);
    if (args == null) {
      return text;
    }
    for (int i = 0; i < args.length; i++) {
      text = text.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return text;
  }

  public static RSBException createException(Localizer table, String code, String message, Object... args) {
    return new RSBException(code, format(table, message, args));
  }
}
