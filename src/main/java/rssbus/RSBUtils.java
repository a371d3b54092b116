package rssbus;

/**
 * Helpers of the script runtime's operations.
 */
public class RSBUtils {
  private RSBUtils() {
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
}
