package NorriTix;

import java.util.Hashtable;

/**
 * Runs the query of an AutoCache request on the tables its cache holds (mode 1), or on the live
 * source.
 */
public class SchemaCommand extends AbstractRowSource {
    private int mode;
    private Hashtable<String, String> options;

    /**
     * The catalog and table a listing of the daemon's (ColumnMetadataCommand) describes, through
     * the handler of their database.
     */
    protected String catalog;
    protected String tableName;
    protected Handler handler;

    public void setRequest(QueryRequest request) {
        setQuery(request);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOptions(Hashtable<String, String> options) {
        this.options = options;
    }

    /**
     * Runs inside the AutoCache query, behind its licence check.
     */
    @Override
    protected void checkLicense() throws Exception {
        if (mode != 1) {
            super.checkLicense();
        }
    }

    public ExecutionOptions execute(int fetchOptions) throws Exception {
        setFetchMode(fetchOptions);
        return execute(parameters);
    }

    /**
     * The result of a listing of the daemon's, which gives its own; this command's rows come from
     * execute(int), so it lists nothing here.
     */
    public QueryResult execute() throws Exception {
        return new QueryResult();
    }

    @Override
    protected ExecutionOptions buildResult() throws Exception {
        QueryConnector connector = new QueryConnector(connection, settings.getProviderName());
        connector.fromCache = mode == 1;
        return connector.select(request.getQuery(), new RequestContext(connection, parameters, request.getStatement()));
    }
}
