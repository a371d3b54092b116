package NorriTix;

import java.sql.SQLException;

/**
 * Helpers the JDBC driver shares: decoding the URL remainder and reporting errors as SQLException.
 */
public class DriverSupport {
  /**
   * Decodes %XX escapes in a JDBC URL remainder, as StringUtils.decodePath does.
   */
  public static String decode(String text) {
    return StringUtils.decodePath(text);
  }

  public static SQLException toSQLException(String message) {
    return new SQLException(message);
  }
}
