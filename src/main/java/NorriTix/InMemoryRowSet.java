package NorriTix;

import java.util.Vector;

/**
 * Rows held in memory, given as vectors, with the update count the statement that made them
 * reports as their row count.
 */
public class InMemoryRowSet extends InMemoryResultSet {
    private int updateCount = -1;

    public InMemoryRowSet(DateContext context, ColumnInfo[] columns, Vector<Vector> rows) {
        super(context, columns, rows);
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * Reads the rows into their columns' types.
     */
    public void initialize() throws Exception {
        load();
    }

    /**
     * The update count where one is set, else the number of rows.
     */
    @Override
    public int getRowCount() {
        return updateCount >= 0 ? updateCount : super.getRowCount();
    }
}
