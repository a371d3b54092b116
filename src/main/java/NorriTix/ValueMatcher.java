package NorriTix;

/**
 * Decides whether two values match under a given comparison operator, and may throw any exception.
 */
public interface ValueMatcher {
  public abstract boolean matches(Object left, Object right, ComparisonOperator operator)
    throws Exception;

}
