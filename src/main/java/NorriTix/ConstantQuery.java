package NorriTix;

/**
 * A query without a table: one row of its select list's values.
 */
public class ConstantQuery {
    private final DateContext settings;
    private final ParameterList parameters;

    public ConstantQuery(DateContext settings, ParameterList parameters) {
        this.settings = settings;
        this.parameters = parameters;
    }

    public ExecutionOptions execute(QueryRequest request) throws Exception {
        ProviderConnection connection = (ProviderConnection) settings;
        return new QueryConnector(connection, connection.getProviderName())
                .select(request.getQuery(), new RequestContext(connection, parameters, request.getStatement()));
    }
}
