package NorriTix;

/**
 * A SELECT a plan rule builds from a statement: a copy of its clauses, changed part by part. The
 * rows it gives are those of its select list (its output columns as they are read) in the order
 * of its ORDER BY items. Its WHERE and HAVING keys are the conditions a source may be asked to
 * apply itself; as built they are the statement's WHERE and HAVING.
 */
public class SelectBuilder extends SelectListSource {
    private AbstractKeyParameter whereKey;
    private AbstractKeyParameter havingKey;
    private ColumnDefList outputColumns = new ColumnDefList();
    private ColumnDefList<BaseNamedItem> flags = new ColumnDefList<BaseNamedItem>();

    public SelectBuilder(SelectListSource statement) {
        super(statement.getDialect());
        copyFrom(statement);
        setColumns((ColumnDefList) statement.getColumns().clone());
        whereKey = statement.getWhere();
        havingKey = statement.getHaving();
    }

    public void setWhereKey(AbstractKeyParameter key) {
        whereKey = key;
    }

    public void setHavingKey(AbstractKeyParameter key) {
        havingKey = key;
    }

    public ColumnDefList getSelectList() {
        return getColumns();
    }

    /**
     * Makes list the select list, with a column after its items for each item of source, read by
     * the name it gives (its alias, else its name); a select of the rows of a source that gives
     * those columns.
     */
    public void setSelectList(ColumnDefList<AbstractKeyParameter> list, ColumnDefList source) {
        for (Object o : source) {
            if (o instanceof BaseNamedItem) {
                BaseNamedItem item = (BaseNamedItem) o;
                list.add(new AliasedExpr(item.hasAlias() ? item.getAlias() : item.getName()));
            }
        }
        setColumns(list);
    }

    public void setTableRef(TableRef table) {
        setFrom(table);
    }

    /**
     * Sets the columns of the rows the select gives, as a reader of them sees them.
     */
    public void setOutputColumns(ColumnDefList columns) {
        outputColumns = columns;
    }

    /**
     * The columns the select must give besides those of its select list (a plan rule adds them),
     * such as those its ORDER BY reads.
     */
    public ColumnDefList<BaseNamedItem> getFlags() {
        return flags;
    }

    public ColumnDefList<SelectItem> getRows() {
        return getOrderBy();
    }

    public void setOrderedRows(ColumnDefList<SelectItem> rows) {
        setOrderBy(rows);
    }
}
