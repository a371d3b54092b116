package NorriTix;

import java.util.ArrayList;

/**
 * The result of a statement that writes rows into a cache database: no columns, and the rows it
 * wrote as its update count.
 */
public class QueryResult extends InMemoryResultSet {
    private final int updateCount;

    public QueryResult() {
        this(0);
    }

    public QueryResult(int updateCount) {
        super(null, new ColumnInfo[0], new ArrayList<Object[]>());
        this.updateCount = updateCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    @Override
    public int getRowCount() {
        return updateCount;
    }
}
