package NorriTix;

import rssbus.RSBException;

/**
 * Runs the CALL statement of its owner request on a connection: the procedure it names, with
 * the values of the parameters given to the procedure's inputs in order.
 */
public class CallExecutor {
    private ProviderConnection connection;
    private QueryRequest owner;
    private int resultMode;

    public void setConnection(ProviderConnection connection) {
        this.connection = connection;
    }

    public void setOwner(QueryRequest owner) {
        this.owner = owner;
    }

    /**
     * What execute gives: 1, the rows of the procedure's outputs.
     */
    public void setResultMode(int resultMode) {
        this.resultMode = resultMode;
    }

    /**
     * Checks there is an open connection and a CALL statement to run.
     */
    public void open() throws RSBException {
        if (connection == null || connection.isClosed()) {
            throw new RSBException("ExecSP", "The connection is not open.");
        }
        if (owner == null || !(owner.getStatement() instanceof ParsedStatement)) {
            throw new RSBException("ExecSP", "There is no CALL statement to run.");
        }
    }

    public ExecutionOptions execute(ParameterList parameters) throws Exception {
        if (resultMode != 1) {
            throw new RSBException("ExecSP", "The result mode " + resultMode + " is not supported.");
        }
        return new QueryBuilder(connection, null).openKeyed(null, parameters, owner.getStatement().getTable());
    }
}
