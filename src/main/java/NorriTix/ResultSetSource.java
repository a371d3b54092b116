package NorriTix;

/**
 * A result of fixed columns that a statement gives when it runs (StaticResultSet): the
 * connection, the converter its values are read with and its columns.
 */
public abstract class ResultSetSource {
    protected final ProviderConnection connection;
    protected final ValueConverter settings;
    protected final ColumnInfo[] owner;

    protected ResultSetSource(ProviderConnection connection, ValueConverter settings, ColumnInfo[] owner) {
        this.connection = connection;
        this.settings = settings;
        this.owner = owner;
    }

    public abstract ExecutionOptions execute() throws Exception;
}
