package NorriTix;

import java.util.Hashtable;

/**
 * The statement a result that wraps another is read for: the context its select items are
 * evaluated in, over the columns of the wrapped result, which it also resolves items against.
 */
public class QueryStatement extends RequestContext implements MetadataResolver {
    private final Hashtable<MetadataOption, String> options = new Hashtable<MetadataOption, String>();
    private boolean keepPage;
    private MetadataResolver labels;
    private KeyMaterial command;

    public QueryStatement(DateContext context, BaseStatement statement, ColumnInfo[] columns) {
        super(context instanceof ProviderConnection ? (ProviderConnection) context : null, null, statement);
        setColumns(columns == null ? new ColumnInfo[0] : columns);
        labels = new ColumnLabels(getColumns());
    }

    /**
     * The statement read over the rows of the source as the table: the statement with the table
     * as its FROM; with copy, a copy of it, the statement given left as it is.
     */
    public static BaseStatement wrap(RowSet source, TableRef table, boolean copy, BaseStatement statement) {
        BaseStatement wrapped = copy ? (BaseStatement) statement.clone() : statement;
        wrapped.setTable(table);
        return wrapped;
    }

    /**
     * The statement that reads every column of the rows as the table of the name.
     */
    public static QueryStatement create(RowSet rows, String table, boolean keepPage) {
        SelectListSource select = new SelectListSource(new ColumnDefList(), new TableRef(null, null, table), null);
        QueryStatement statement = new QueryStatement(null, select, rows.toArray());
        statement.command = select;
        statement.setKeepPage(keepPage);
        return statement;
    }

    /**
     * The query this statement reads, when create made it.
     */
    public KeyMaterial getCommand() {
        return command;
    }

    /**
     * Whether the wrapped rows keep the paging they were read with.
     */
    public void setKeepPage(boolean keepPage) {
        this.keepPage = keepPage;
    }

    public boolean isKeepPage() {
        return keepPage;
    }

    public void setOption(MetadataOption option, String value) {
        options.put(option, value);
    }

    public String getOption(MetadataOption option) {
        return options.get(option);
    }

    /**
     * Makes this statement the resolver of the result's columns when the result has none.
     */
    public void attach(WrapperResultSet result) {
        if (!result.hasMetadataResolver()) {
            result.setMetadataResolver(this);
        }
    }

    /**
     * Releases what the functions of the current row hold; the functions of the engine hold
     * nothing past a row.
     */
    public void closeBinders() {
    }

    /**
     * The column of the item: by its column name among the wrapped columns, else by its label.
     */
    @Override
    public ColumnInfo resolve(TableRef table, BaseNamedItem item) throws Exception {
        if (item instanceof AliasedExpr && item.getClass() == AliasedExpr.class && ((AliasedExpr) item).getParentItem() == null) {
            for (ColumnInfo c : getColumns()) {
                if (item.getName().equalsIgnoreCase(c.getRemarks())
                        && (table == null || table.getTableName().equalsIgnoreCase(c.getTableName()))) {
                    return c;
                }
            }
        }
        return labels.resolve(table, item);
    }
}
