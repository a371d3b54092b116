package NorriTix;

import java.util.List;

/**
 * The rows of an aggregating query: grouped, aggregated, filtered by HAVING, projected, ordered and
 * limited by the aggregator, the query's context. The rows are worked out when first read and kept
 * in the list given.
 */
public class AggregateProjection extends LazyRows {
    private final DateContext settings;
    private final BaseStatement statement;
    private final List<Object[]> rows;
    private RequestContext aggregator;

    public AggregateProjection(DateContext settings, BaseStatement statement, List<Object[]> rows) {
        this.settings = settings;
        this.statement = statement;
        this.rows = rows;
    }

    public void setAggregator(RequestContext aggregator) {
        this.aggregator = aggregator;
    }

    @Override
    protected InMemoryResultSet build() throws Exception {
        RequestContext ctx = aggregator != null ? aggregator : new RequestContext((ProviderConnection) settings, null, statement);
        InMemoryResultSet projected = new QueryConnector(ctx.getConnection(), ctx.getConnection().getProviderName())
                .select((KeyMaterial) statement, ctx);
        rows.addAll(projected.getRows());
        return new InMemoryResultSet(settings, projected.getColumns(), rows);
    }
}
