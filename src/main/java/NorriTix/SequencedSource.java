package NorriTix;

/**
 * A statement prepared on a connection: the item that holds its request and parameters.
 */
public class SequencedSource implements StatementHandle {
    private final ProviderConnection connection;
    private final SequencedItem item;

    public SequencedSource(ProviderConnection connection, SequencedItem item) {
        this.connection = connection;
        this.item = item;
    }

    public ProviderConnection getConnection() {
        return connection;
    }

    public SequencedItem getItem() {
        return item;
    }

    public QueryRequest getRequest() {
        return item.getOwner();
    }

    /**
     * A statement of the engine holds nothing to let go of when it is closed.
     */
    public void close() {
    }
}
