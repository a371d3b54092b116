package NorriTix;

/**
 * Plans a request on a connection's properties: the command of the engine that runs it
 * (QueryFactory), the licence check among its steps.
 */
public class QueryPlanner {
    public AbstractRowSource plan(ConnectionProperties connection, QueryRequest request) throws Exception {
        return connection.getRowSourceFactory().createRowSource(connection, 1, request.getText());
    }
}
