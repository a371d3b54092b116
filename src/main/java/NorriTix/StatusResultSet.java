package NorriTix;

/**
 * A row of a sync status table, with the version that read it and the query it is the row of.
 */
class StatusResultSet {
    final ColumnInfo[] columns;
    final Object[] values;
    private StatusTableBase table;
    private QueryCommand query;

    StatusResultSet(ColumnInfo[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public StatusTableBase getTable() {
        return table;
    }

    public void setTable(StatusTableBase table) {
        this.table = table;
    }

    public QueryCommand getQuery() {
        return query;
    }

    public void setQuery(QueryCommand query) {
        this.query = query;
    }
}
