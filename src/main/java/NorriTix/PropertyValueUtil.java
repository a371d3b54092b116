package NorriTix;

import java.io.InputStream;
import java.io.Reader;

/**
 * Turns connection property values into text fit for a log.
 */
public class PropertyValueUtil {
  public static final String MASK = "********";

  /**
   * A stream is shown by its kind, never read; anything else by its text.
   */
  public static String asString(Object value) {
    if (value instanceof InputStream || value instanceof Reader) {
      return "[" + value.getClass().getSimpleName() + "]";
    }
    return String.valueOf(value);
  }

  /**
   * Masks a non-empty value when the name, in any case, is one of the sensitive names or one of
   * the driver's password properties.
   */
  public static String mask(String name, String value, String[] sensitive) {
    if (StringUtils.isNullOrEmpty(value)) {
      return value;
    }
    if (StringUtils.indexOfIgnoreCase(sensitive, name) >= 0 || StringUtils.indexOfIgnoreCase(RestDriverInfo.getPasswordProperties(), name) >= 0) {
      return MASK;
    }
    return value;
  }
}
