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

  /**
   * An input as a flag: true, yes, on or 1 in any case; anything else, null included, is false.
   */
  public static boolean getAsBool(String value) {
    if (value == null) {
      return false;
    }
    String v = value.trim().toLowerCase();
    return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
  }

  /**
   * The whole number the text holds, as a long; RSBException when it holds none.
   */
  public static long getAsLong(String value) throws RSBException {
    try {
      return Long.parseLong(value.trim());
    } catch (RuntimeException ex) {
      throw new RSBException("RSBUtils", "The value [" + value + "] is not an integer.");
    }
  }
}
