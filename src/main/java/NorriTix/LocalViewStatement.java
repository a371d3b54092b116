package NorriTix;

import java.util.ArrayList;

/**
 * Runs the query of a local view: for its columns alone (query mode 2) or for its rows.
 */
public class LocalViewStatement extends AbstractRowSource {
    private int resultType;
    private int queryMode;

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setQueryMode(int queryMode) {
        this.queryMode = queryMode;
    }

    public ExecutionOptions executeQuery(ParameterList parameters) throws Exception {
        return execute(parameters);
    }

    @Override
    protected ExecutionOptions buildResult() throws Exception {
        if (queryMode == 2) {
            return new SchemaResultSet(provider, request.getQuery(), new ArrayList<Object[]>());
        }
        return new QueryConnector(connection, settings.getProviderName())
                .select(request.getQuery(), new RequestContext(connection, parameters, request.getStatement()));
    }

    @Override
    public void close() throws Exception {
    }
}
