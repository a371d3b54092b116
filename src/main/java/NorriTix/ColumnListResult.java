package NorriTix;

/**
 * The columns of a table as a result: the columns the definitions describe, and no rows.
 */
class ColumnListResult extends QueryResult {
    private final ColumnInfo[] columns;

    public ColumnListResult(ColumnDefinition[] columns) {
        this.columns = columns;
    }

    @Override
    public ColumnInfo[] getColumns() {
        return columns;
    }
}
