package NorriTix;

/**
 * The rows an INSERT takes from another source: a table, or a subquery as a source; as the
 * action of an ALTER TABLE (RENAME_TABLE), the name the table is given.
 */
public class SubQuerySource extends AbstractRequestOptions {
    private TableRef table;

    public SubQuerySource(TableRef table) {
        super(TableAlterType.RENAME_TABLE);
        this.table = table;
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }
}
