package NorriTix;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The result of a statement that writes rows into a cache database: no columns, and the rows it
 * wrote as its update count. Or the value a planned query's item gives for a row
 * (ProjectedQuery): one row of one column of the value's SQL type.
 */
public class QueryResult extends InMemoryResultSet implements QueryValue {
    private final int updateCount;
    private final Object value;

    public QueryResult() {
        this(0);
    }

    public QueryResult(int updateCount) {
        super(null, new ColumnInfo[0], new ArrayList<Object[]>());
        this.updateCount = updateCount;
        this.value = null;
    }

    public QueryResult(Object value, int sqlType) {
        super(null, new ColumnInfo[] { new ColumnFilter(0, "", "", "", "", "", "", sqlType, 0, 0, 0, 0, false, false, false, true,
                true, false, false, null, null, null) }, Collections.singletonList(new Object[] { value }));
        this.updateCount = 0;
        this.value = value;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    @Override
    public int getRowCount() {
        return updateCount;
    }

    /**
     * The value of a row's item; none for a statement's result.
     */
    @Override
    public Object getValue() {
        return value;
    }

    /**
     * A Java date value, as the engine gives it, is a time of the system's zone.
     */
    @Override
    public int getTimeZone() {
        return value instanceof java.util.Date ? 2 : 0;
    }
}
