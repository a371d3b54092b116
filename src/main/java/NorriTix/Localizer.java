package NorriTix;

/**
 * A message table: gives the text of a message in a language. The English text is the key, and a
 * table returns it unchanged when it holds nothing for that language.
 */
public interface Localizer {
  String localize(String language, String text);

  /**
   * Sets the language every message table is asked for from now on, such as "en" or "ja".
   */
  static void setLanguage(String language) {
    MessageFormatter.language = language;
  }
}
