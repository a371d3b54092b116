package NorriTix;

import java.util.List;

/**
 * The rows of an aggregating query: grouped, aggregated, filtered by HAVING, projected, ordered and
 * limited by the aggregator, the query's context. The rows are worked out when first read and kept
 * in the list given.
 */
public class AggregateProjection implements ExecutionOptions {
    private final DateContext settings;
    private final BaseStatement statement;
    private final List<Object[]> rows;
    private RequestContext aggregator;
    private InMemoryResultSet result;

    public AggregateProjection(DateContext settings, BaseStatement statement, List<Object[]> rows) {
        this.settings = settings;
        this.statement = statement;
        this.rows = rows;
    }

    public void setAggregator(RequestContext aggregator) {
        this.aggregator = aggregator;
    }

    private InMemoryResultSet result() throws Exception {
        if (result == null) {
            RequestContext ctx = aggregator != null ? aggregator : new RequestContext((ProviderConnection) settings, null, statement);
            InMemoryResultSet projected = new QueryConnector(ctx.getConnection(), ctx.getConnection().getProviderName())
                    .select((KeyMaterial) statement, ctx);
            rows.addAll(projected.getRows());
            result = new InMemoryResultSet(settings, projected.getColumns(), rows);
        }
        return result;
    }

    @Override
    public boolean next() throws Exception {
        return result().next();
    }

    @Override
    public void close() throws Exception {
        result().close();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return result().getColumns();
    }

    @Override
    public Object getObject(int ordinal) throws Exception {
        return result().getObject(ordinal);
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return result().getObjectAs(ordinal, sqlType);
    }

    @Override
    public int getRowCount() throws Exception {
        return result().getRowCount();
    }
}
