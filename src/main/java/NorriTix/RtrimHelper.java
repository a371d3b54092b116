package NorriTix;

/**
 * Removes the blanks at the end of a value, as RTRIM does.
 */
public class RtrimHelper {
  /**
   * The value without trailing blanks, or without the trailing characters of chars[0] when it
   * is given; null stays null.
   */
  public String trimTrailing(String value, String[] chars) {
    String trimmed = chars.length > 0 && chars[0] != null ? chars[0] : " ";
    int end = value == null ? 0 : value.length();
    while (end > 0 && trimmed.indexOf(value.charAt(end - 1)) >= 0) {
      end--;
    }
    return value == null ? null : value.substring(0, end);
  }
}
