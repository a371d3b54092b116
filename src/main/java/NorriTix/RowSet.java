package NorriTix;

/**
 * The columns of rows, found by name: where a column stands among them.
 */
public class RowSet extends ResultCollector {
    public RowSet(ColumnInfo[] columns) {
        super(columns);
    }

    /**
     * The source of the rows, which a table is bound to: this row set, whose columns they are.
     */
    public RowSet getSource() {
        return this;
    }

    /**
     * The index of the column of the name (its name or its label, in any case), of the table when
     * one is given; -1 when there is none.
     */
    public int findColumn(String name, String table) {
        for (int i = 0; i < size(); i++) {
            ColumnInfo c = getColumn(i);
            if ((name.equalsIgnoreCase(c.getRemarks()) || name.equalsIgnoreCase(c.getAlias()))
                    && (table == null || table.equalsIgnoreCase(c.getTableName()))) {
                return i;
            }
        }
        return -1;
    }
}
