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

    public QueryStatement(DateContext context, BaseStatement statement, ColumnInfo[] columns) {
        super(context instanceof ProviderConnection ? (ProviderConnection) context : null, null, statement);
        setColumns(columns == null ? new ColumnInfo[0] : columns);
        labels = new ColumnLabels(getColumns());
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
