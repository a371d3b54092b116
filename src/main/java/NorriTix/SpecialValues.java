package NorriTix;

/**
 * Values that stand for something other than text where items carry only strings.
 */
public final class SpecialValues {
  /**
   * A null value of a temporary table's row, told apart from an empty string.
   */
  public static final String NULL_VALUE = "\u0000NULL\u0000";

  private SpecialValues() {
  }
}
