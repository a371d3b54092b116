package rssbus;

/**
 * Conversions of script values.
 */
public class RSBUtils {
  /**
   * The whole number the text holds; RSBException when it holds none.
   */
  public static int getAsInt(String value) throws RSBException {
    try {
      return Integer.parseInt(value.trim());
    } catch (RuntimeException ex) {
      throw new RSBException("RSBUtils", "The value [" + value + "] is not an integer.");
    }
  }
}
