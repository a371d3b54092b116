package NorriTix;

/**
 * A table bound to rows: the table's columns are those of the row set, named by the table.
 */
public class ColumnBinding {
    final TableRef target;
    final RowSet source;

    public ColumnBinding(TableRef target, RowSet source) {
        this.target = target;
        this.source = source;
    }
}
