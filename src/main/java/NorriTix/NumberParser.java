package NorriTix;

import rssbus.RSBException;

/**
 * Reads the number arguments of the formatters written as functions.
 */
public class NumberParser {
  /**
   * Puts the value as a number in result[0]; false when it is not one.
   */
  public static boolean tryParse(String value, double[] result) {
    try {
      result[0] = Double.parseDouble(value.trim());
      return true;
    } catch (RuntimeException ex) {
      return false;
    }
  }

  /**
   * Fails with the function's error that the value is not a number.
   */
  public static void invalidNumber(String function, String value) throws RSBException {
    throw ExceptionFactory.create(function, ExceptionFactory.CAST_FLOAT_FAILED, value);
  }
}
