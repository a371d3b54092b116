package NorriTix;

import java.util.Hashtable;
import java.util.List;

import rssbus.RSBItem;

/**
 * Items read as the rows of a table, and the statement read over them: each item gives the
 * values of the columns of the row set the table is bound to. A statement with select items
 * gives those; one without gives every column.
 */
public class ItemResultSet extends DelegatingExecutionOptions {
    private final DateContext connection;
    private final BaseStatement statement;
    private final List<RSBItem> items;
    private ColumnBinding binding;
    private Hashtable sources;

    public ItemResultSet(DateContext connection, BaseStatement statement, List<RSBItem> items) {
        this.connection = connection;
        this.statement = statement;
        this.items = items;
    }

    public void setColumnBinding(ColumnBinding binding) {
        this.binding = binding;
    }

    /**
     * Binds the table the metadata names to its rows.
     */
    public void setSourceMetadata(SourceMetadata meta) {
        this.binding = meta.binding;
    }

    /**
     * The row sets of the tables by lower-case name; without a binding, the statement's table is
     * bound to its row set here when the rows are first read.
     */
    public void setSources(Hashtable sources) {
        this.sources = sources;
    }

    @Override
    public boolean next() throws Exception {
        return open().next();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return open().getColumns();
    }

    private ExecutionOptions open() throws Exception {
        if (delegate == null) {
            if (binding == null) {
                binding = new SourceMetadata(connection, (KeyMaterial) statement, sources, true).binding;
            }
            String table = binding.target.getTableName();
            ColumnFilter[] columns = new ColumnFilter[binding.source.size()];
            for (int i = 0; i < columns.length; i++) {
                ColumnInfo c = binding.source.getColumn(i);
                columns[i] = ColumnFilter.derive(i, table, table, c.getRemarks(), c.getAlias() == null ? c.getRemarks() : c.getAlias(), c);
            }
            delegate = new RSBItemCursor(columns, items, ValueConverter.INSTANCE);
            if (statement.getColumns().size() > 0) {
                delegate = new QueryBuilder(connection, delegate).sort(new SortOrder(), statement, false).getResultSet();
            }
        }
        return delegate;
    }
}
