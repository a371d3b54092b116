package NorriTix;

/**
 * A query whose rows are cached: the cache table it fills, the query that gives the rows, and
 * the options it runs with. Its row in the sync status table is found by it.
 */
class QueryCommand implements Cloneable {
    private final TableRef table;
    private final String sql;
    private ColumnDefList<QueryOption> options = new ColumnDefList<QueryOption>();

    QueryCommand(TableRef table, String sql) {
        this.table = table;
        this.sql = sql;
    }

    /**
     * The query of a cached table: all of its rows.
     */
    static QueryCommand of(String table) {
        return new QueryCommand(new TableRef(null, null, table), "SELECT * FROM " + SqlBuilder.quote(table, SqlType.DEFAULT));
    }

    public TableRef getTable() {
        return table;
    }

    public String getSql() {
        return sql;
    }

    public ColumnDefList<QueryOption> getOptions() {
        return options;
    }

    public void setOptions(ColumnDefList<QueryOption> options) {
        this.options = options;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
