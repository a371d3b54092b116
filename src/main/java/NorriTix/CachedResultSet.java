package NorriTix;

/**
 * The rows of a CACHE statement's query as the cache writes them: where the source table's own
 * columns are known (the collector), each column of the rows is described as the table
 * describes it (its type and key), under the name the rows give it. The column listeners,
 * options and temporary table of the statement change nothing of that.
 */
public class CachedResultSet extends DelegatingExecutionOptions {
    private final ResultCollector collector;
    private ColumnInfo[] columns;

    public CachedResultSet(ExecutionOptions rows, ResultCollector collector, ColumnDefList<ColumnDef2> listeners, TransferOptions options,
            boolean useTempTable) {
        super(rows);
        this.collector = collector;
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        if (columns == null) {
            columns = super.getColumns().clone();
            for (int i = 0; collector != null && i < columns.length; i++) {
                String name = columns[i].getRemarks();
                for (int j = 0; j < collector.getColumnCount(); j++) {
                    if (name.equalsIgnoreCase(collector.getColumnName(j))) {
                        columns[i] = ColumnFilter.derive(i, columns[i].getTableName(), columns[i].getTableName(), name, name, collector.getColumn(j));
                    }
                }
            }
        }
        return columns;
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return delegate.getObjectAs(ordinal, sqlType);
    }
}
