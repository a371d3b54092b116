package NorriTix;

/**
 * Rows worked out when first read: every call goes to the rows build gives, made once.
 */
public abstract class LazyRows implements ExecutionOptions {
    private InMemoryResultSet result;

    protected abstract InMemoryResultSet build() throws Exception;

    private InMemoryResultSet result() throws Exception {
        if (result == null) {
            result = build();
        }
        return result;
    }

    @Override
    public boolean next() throws Exception {
        return result().next();
    }

    @Override
    public void close() throws Exception {
        result().close();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return result().getColumns();
    }

    @Override
    public Object getObject(int ordinal) throws Exception {
        return result().getObject(ordinal);
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return result().getObjectAs(ordinal, sqlType);
    }

    @Override
    public int getRowCount() throws Exception {
        return result().getRowCount();
    }
}
