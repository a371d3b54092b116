package NorriTix;

/**
 * A statement run in steps after the licence check (BaseCacheStatement): validate checks the
 * request and what the provider allows, open takes the connections it runs on, executeCore gives
 * its result and processResult the result handed out; close lets go of what open took.
 */
public abstract class AbstractStatement extends AbstractRowSource {
    /**
     * Whether validate requires the provider to allow the statement.
     */
    protected boolean checkPermission;

    /**
     * The connection's log, or null.
     */
    protected MetaLogger logger;

    protected QueryRequest queryRequest;
    protected int fetchMode;

    /**
     * What an audit of the statement's run records with it.
     */
    protected String auditInfo;

    /**
     * The statement last prepared on a connection.
     */
    protected SequencedSource statementHandle;

    @Override
    public void setConnection(ProviderConnection connection) {
        super.setConnection(connection);
        logger = connection == null ? null : connection.getLogger();
    }

    @Override
    public void setQuery(QueryRequest request) {
        super.setQuery(request);
        queryRequest = request;
    }

    @Override
    public void setFetchMode(int fetchMode) {
        super.setFetchMode(fetchMode);
        this.fetchMode = fetchMode;
    }

    /**
     * validate, open, executeCore and processResult in turn; close, once they are done.
     */
    @Override
    protected ExecutionOptions buildResult() throws Exception {
        try {
            validate();
            open();
            return processResult(executeCore());
        } finally {
            close();
        }
    }

    protected void validate() throws Exception {
        validateConnection();
    }

    protected void open() throws Exception {
    }

    protected abstract ExecutionOptions executeCore() throws Exception;

    protected ExecutionOptions processResult(ExecutionOptions result) throws Exception {
        return result;
    }

    /**
     * The dialect statements are written in for messages.
     */
    protected SqlDialectBase getFormatter() {
        return new SqlDialectBase();
    }

    /**
     * The kind of the statement, as the connection's events name it.
     */
    protected String getCommand() {
        return queryRequest == null || queryRequest.getType() == null ? null : queryRequest.getType().name();
    }
}
