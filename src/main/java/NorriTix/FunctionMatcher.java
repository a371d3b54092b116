package NorriTix;

/**
 * Tells the function calls of a select list that a table's script evaluates itself.
 */
public interface FunctionMatcher {
    boolean matches(String tableName, FunctionCall call);
}
