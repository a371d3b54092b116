package NorriTix;

/**
 * The base of the table-valued functions a SELECT reads FROM: the connection, the request whose
 * FROM calls the function, and the parameters the function runs with.
 */
public abstract class TableFunctionBase {
    protected final ProviderConnection connection;
    protected QueryRequest context;
    protected ParameterList parameters;

    protected TableFunctionBase(ProviderConnection connection) {
        this.connection = connection;
    }

    /**
     * The rows of the function.
     */
    public abstract ExecutionOptions execute() throws Exception;
}
