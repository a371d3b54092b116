package NorriTix;

/**
 * The rows an INSERT takes from another source: a table, or a subquery as a source.
 */
public class SubQuerySource extends AbstractRequestOptions {
    private TableRef table;

    public SubQuerySource(TableRef table) {
        super(null);
        this.table = table;
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }
}
