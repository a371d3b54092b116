package NorriTix;

/**
 * A layer of a connection chain (RSBHelper.buildChain): made on the connection's properties over
 * the layer inside it, it hands every call to that layer, or to the proxy while an invocation
 * handler is set, as AbstractDelegatingStorage does for the calls it names.
 */
public abstract class ConnectionLayer extends AbstractDelegatingStorage {
    private final DbConnection inner;

    protected ConnectionLayer(ConnectionProperties settings, DbConnection inner) throws Exception {
        this.session = settings;
        this.inner = inner;
        initialize();
    }

    /**
     * Wraps the layer given; a layer that starts a chain sets another.
     */
    @Override
    public void initialize() throws Exception {
        wrapped = inner;
    }

    private DbConnection target() {
        return invocationHandler != null ? proxy : wrapped;
    }

    @Override public SequencedSource prepare(SequencedItem item) throws Exception {
        return target().prepare(item);
    }

    @Override public ExecutionOptions execute(SequencedSource statement, ParameterList parameters, int options) throws Exception {
        return target().execute(statement, parameters, options);
    }

    @Override public ExecutionOptions executeQuery(SequencedSource statement, int fetchOptions, int pageSize) throws Exception {
        return target().executeQuery(statement, fetchOptions, pageSize);
    }

    @Override public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        return target().getColumns(catalog, schema, table);
    }

    @Override public ItemKey[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        return target().getTables(catalog, schema, table, types);
    }

    @Override public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        return target().getProcedures(catalog, schema, procedure);
    }

    @Override public ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        return target().getProcedureColumns(catalog, schema, procedure);
    }

    @Override public void close() throws Exception {
        target().close();
    }
}
