package NorriTix;

/**
 * The rows a TransferListener is handed: the columns they are written under, which a listener
 * may rename, and the current row's values.
 */
public class TransferBatch {
    private final ColumnInfo[] columns;
    private Object[] row;

    public TransferBatch(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public Object[] getRow() {
        return row;
    }

    public void setRow(Object[] row) {
        this.row = row;
    }
}
