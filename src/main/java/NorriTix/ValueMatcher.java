package NorriTix;

/**
 * Decides whether two values match under a given constant, and may throw any exception.
 */
public interface ValueMatcher {
  public abstract boolean matches(Object obj, Object obj1, ComparisonOperator constantexpression)
    throws Exception;

}
