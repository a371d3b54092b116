package NorriTix;

/**
 * Finds the column of a select item among given columns by the item's label: its alias, or its
 * name, or the text of its expression.
 */
public class ColumnLabels implements MetadataResolver {
    private final ColumnInfo[] columns;

    public ColumnLabels(ColumnInfo[] columns) {
        this.columns = columns;
    }

    @Override
    public ColumnInfo resolve(TableRef table, BaseNamedItem item) throws Exception {
        String label = QueryConnector.labelOf(item);
        for (ColumnInfo c : columns) {
            if (label.equalsIgnoreCase(c.getAlias() == null ? c.getRemarks() : c.getAlias())
                    && (table == null || table.getTableName().equalsIgnoreCase(c.getTableName()))) {
                return c;
            }
        }
        return null;
    }
}
