package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs a query for its columns alone (mode 1), or for its rows.
 */
public class SchemaCommand extends AbstractRowSource {
    private int mode;
    private Hashtable<String, String> options;

    public void setRequest(QueryRequest request) {
        setQuery(request);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOptions(Hashtable<String, String> options) {
        this.options = options;
    }

    public ExecutionOptions execute(int fetchOptions) throws Exception {
        setFetchMode(fetchOptions);
        return execute(parameters);
    }

    @Override
    protected ExecutionOptions buildResult() throws Exception {
        InMemoryResultSet rows = new QueryConnector(connection, settings.getProviderName())
                .select(request.getQuery(), new RequestContext(connection, parameters, request.getStatement()));
        return mode == 1 ? new InMemoryResultSet(connection, rows.getColumns(), new ArrayList<Object[]>()) : rows;
    }
}
