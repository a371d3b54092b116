package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A query expression of a plan: a function call under an alias, standing for an expression of
 * the statement, whose value is worked out from its items (QueryItem, which its planner adds).
 * Its column is built once (prepare); its value is worked out for each row (evaluate), or, where
 * an item fails, with that item's value left out (evaluateSafe).
 */
abstract class BaseQuery {
    protected final FunctionCall functionCall;
    protected final QueryExpression referencedExpression;
    private final String alias;
    private final List<QueryItem> items = new ArrayList<QueryItem>();
    private ColumnInfo result;

    protected BaseQuery(FunctionCall functionCall, String alias, QueryExpression referencedExpression) {
        this.functionCall = functionCall;
        this.alias = alias;
        this.referencedExpression = referencedExpression;
    }

    public List<QueryItem> getItems() {
        return items;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * The column of the query's values, once built; null before.
     */
    public ColumnInfo getResult() {
        return result;
    }

    public ColumnInfo prepare(QueryBuilder builder) throws Exception {
        if (result == null) {
            result = buildQuery(builder);
        }
        return result;
    }

    public QueryValue evaluate(RowContext context) throws Exception {
        return evaluateRows(context);
    }

    public QueryValue evaluateSafe(RowContext context) throws Exception {
        return evaluateRowsSafe(context);
    }

    protected abstract ColumnInfo buildQuery(QueryBuilder builder) throws Exception;

    /**
     * The most rows the query gives; it may be set until the query is built.
     */
    public abstract void setLimit(int value);

    public abstract int getLimit();

    protected abstract QueryValue evaluateRows(RowContext context) throws Exception;

    protected abstract QueryValue evaluateRowsSafe(RowContext context) throws Exception;
}
