package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the result of a statement that changes rows: no columns, and as many (empty) rows as the
 * update count, which the statement reports as its update count.
 */
public class ResultSetBuilder {
    private final DateContext context;
    private int updateCount;

    /**
     * @param context The context the result is built in.
     * @param rows Rows the result is built from; none for an update count.
     */
    public ResultSetBuilder(DateContext context, ExecutionOptions rows) {
        this.context = context;
    }

    public ResultSetBuilder setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        return this;
    }

    public ExecutionOptions build() {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < updateCount; i++) {
            rows.add(new Object[0]);
        }
        return new InMemoryResultSet(context, new ColumnInfo[0], rows);
    }
}
