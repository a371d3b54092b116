package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBItem;

/**
 * Runs a query given as SQL text on a connection's tables before the statement it stands in runs.
 */
public class SubqueryExecutor {
    private QueryConnector connector;
    private SequencedSource statement;
    private ExecutionOptions rows;

    /**
     * Prepares the query of the text as a statement of the kind given.
     */
    public SubqueryExecutor prepare(ConnectionProperties connection, int kind, String sql) throws Exception {
        ProviderConnection engine = engine(connection);
        connector = new QueryConnector(engine, engine.getProviderName());
        statement = connector.prepare(new SequencedItem(new QueryRequest(sql, null, null), kind));
        return this;
    }

    /**
     * An engine connection over the settings, made as the driver makes one: they stand under
     * "connection" and their values are the connection item's attributes.
     */
    private static ProviderConnection engine(ConnectionProperties connection) throws Exception {
        RSBContext context = new RSBContext();
        context.setObject("connection", connection);
        RSBItem item = ItemFactory.create();
        for (String name : connection.getPropertyNames()) {
            if (connection.get(name) != null) {
                item.setAttr(name, connection.get(name));
            }
        }
        return new ProviderConnection(new ConnectionConfig(context, item));
    }

    /**
     * Runs the query; the listener is told of the rows read.
     */
    public SubqueryExecutor execute(ExecutionListener listener) throws Exception {
        rows = connector.execute(statement, new ParameterList(), 0);
        rows.setListener(listener);
        return this;
    }

    /**
     * Whether the query gave a row.
     */
    public boolean hasRows() throws Exception {
        try {
            return rows.next();
        } finally {
            rows.close();
        }
    }
}
