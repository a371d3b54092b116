package NorriTix;

/**
 * Replaces text in a value, as REPLACE does.
 */
public class StringReplacer {
  /**
   * The value with every occurrence of args[0] replaced by args[1]; an empty args[0] leaves the
   * value as it is.
   */
  public String replace(String value, String[] args) {
    return args[0].length() == 0 ? value : value.replace(args[0], args[1]);
  }
}
