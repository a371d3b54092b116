package NorriTix;

/**
 * Where a connection tells of the queries it has run: its log, at verbosity 3.
 */
public class QueryEventLog {
    private final MetaLogger logger;

    public QueryEventLog(MetaLogger logger) {
        this.logger = logger;
    }

    public void onQueryExecuted(String command, QueryRequest request, ExecutionOptions result) throws Exception {
        if (logger != null) {
            logger.log(3, "Query", "{0} executed: {1} ({2} rows)", command, request == null ? "" : request.getText(), result == null ? 0 : result.getRowCount());
        }
    }
}
