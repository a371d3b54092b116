package NorriTix;

/**
 * The rows of a query as a TransferListener changes them on their way to a BulkTransfer: the
 * listener is handed the batch with the columns alone first, then with each row, and once more
 * when the rows are done; it may rename the columns and change the values. The request is the
 * query the rows are of.
 */
public class TransformedResultSet extends DelegatingExecutionOptions {
    private final TransferListener listener;
    private TransferBatch batch;
    private boolean done;

    public TransformedResultSet(TransferListener listener, QueryRequest request, ExecutionOptions rows) {
        super(rows);
        this.listener = listener;
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        if (batch == null) {
            batch = new TransferBatch(super.getColumns().clone());
            listener.onItem(batch);
        }
        return batch.getColumns();
    }

    @Override
    public boolean next() throws Exception {
        int n = getColumns().length;
        if (!super.next()) {
            if (!done) {
                done = true;
                batch.setRow(null);
                listener.onDone(batch);
            }
            return false;
        }
        Object[] row = new Object[n];
        for (int i = 0; i < n; i++) {
            row[i] = super.getObject(i);
        }
        batch.setRow(row);
        listener.onItem(batch);
        return true;
    }

    @Override
    public Object getObject(int ordinal) throws Exception {
        return batch.getRow()[ordinal];
    }

    @Override
    public Object getValue(int ordinal, int sqlType) throws Exception {
        return getObjectAs(ordinal, sqlType);
    }

    @Override
    public boolean isNull(int ordinal) throws Exception {
        return getObject(ordinal) == null;
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return ValueConverter.INSTANCE.convert(getObject(ordinal), sqlType, 0, null);
    }
}
