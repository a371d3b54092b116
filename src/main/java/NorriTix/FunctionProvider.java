package NorriTix;

/**
 * A function whose values may come with the rows of a statement.
 */
public interface FunctionProvider extends ResourceProvider {
    /**
     * How the function takes part in the statement's rows, or null when it is evaluated row by
     * row.
     */
    FunctionBinder getBinder(QueryStatement statement) throws Exception;
}
