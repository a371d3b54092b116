package NorriTix;

/**
 * A provider of the functions of a statement: whether a function may be handed to the source of a
 * table (accepts), the binding of a call it evaluates (null when it evaluates none) and its
 * release; and for a function node, how it takes part in the statement's rows.
 */
public interface FunctionProvider {
    /**
     * How the function takes part in the statement's rows, or null when it is evaluated row by
     * row.
     */
    default FunctionBinder getBinder(QueryStatement statement) throws Exception {
        return null;
    }

    FunctionBinding lookup(FunctionCall call) throws Exception;

    FunctionBinding lookupWithType(String name, int type, String value);

    void release(FunctionBinding binding) throws Exception;

    boolean accepts(TableRef table, FunctionCall function);
}
