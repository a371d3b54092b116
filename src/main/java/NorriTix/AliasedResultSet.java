package NorriTix;

/**
 * The rows of another result under other columns, one for each of its columns.
 */
public class AliasedResultSet extends DelegatingExecutionOptions {
    private final DateContext settings;
    private final ColumnInfo[] columns;

    public AliasedResultSet(DateContext settings, ExecutionOptions rows, ColumnInfo[] columns) {
        super(rows);
        this.settings = settings;
        this.columns = columns;
    }

    @Override
    public ColumnInfo[] getColumns() {
        return columns;
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return delegate.getObjectAs(ordinal, sqlType);
    }
}
