package NorriTix;

/**
 * The three logical values and how AND, OR and NOT combine them: FALSE decides an AND and TRUE
 * an OR whatever the other side is; otherwise UNKNOWN on either side makes the result UNKNOWN.
 */
public final class LogicalValues {
  public static final LogicalValue TRUE = LogicalValue.TRUE;
  public static final LogicalValue FALSE = LogicalValue.FALSE;
  public static final LogicalValue UNKNOWN = LogicalValue.UNKNOWN;

  private LogicalValues() {
  }

  public static LogicalValue and(LogicalValue left, LogicalValue right) {
    if (left == FALSE || right == FALSE) {
      return FALSE;
    }
    return left == TRUE && right == TRUE ? TRUE : UNKNOWN;
  }

  public static LogicalValue or(LogicalValue left, LogicalValue right) {
    if (left == TRUE || right == TRUE) {
      return TRUE;
    }
    return left == FALSE && right == FALSE ? FALSE : UNKNOWN;
  }

  public static LogicalValue not(LogicalValue value) {
    return value == TRUE ? FALSE : value == FALSE ? TRUE : UNKNOWN;
  }

  /**
   * The logical value of a value a condition gives: a Boolean, or null for UNKNOWN.
   */
  public static LogicalValue of(Object value) {
    return value == null ? UNKNOWN : StringUtils.toBoolean(value.toString(), false) ? TRUE : FALSE;
  }

  /**
   * The value as a condition gives it: a Boolean, or null for UNKNOWN.
   */
  public static Boolean toBoolean(LogicalValue value) {
    return value == UNKNOWN ? null : Boolean.valueOf(value == TRUE);
  }
}
