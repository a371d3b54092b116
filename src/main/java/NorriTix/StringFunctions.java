package NorriTix;

/**
 * String tests that answer with one of two given values.
 */
public class StringFunctions {
  /**
   * args[1] when the value starts with args[0], else args[2]; a null value does not start with
   * anything.
   */
  public String startsWith(String value, String[] args) {
    return value != null && args[0] != null && value.startsWith(args[0]) ? args[1] : args[2];
  }
}
