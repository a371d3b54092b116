package NorriTix;

/**
 * An ORDER BY item: the expression, its direction, and where NULLs go ("FIRST", "LAST" or null
 * when not written).
 */
public class SelectItem {
    private final AbstractKeyParameter expression;
    private final String alias;
    private final SortDirection direction;
    private final String nullOrder;

    public SelectItem(AbstractKeyParameter expression, String alias, SortDirection direction, String nullOrder) {
        this.expression = expression;
        this.alias = alias;
        this.direction = direction;
        this.nullOrder = nullOrder;
    }

    public AbstractKeyParameter getExpression() {
        return expression;
    }

    public String getAlias() {
        return alias;
    }

    public SortDirection getDirection() {
        return direction;
    }

    public String getNullOrder() {
        return nullOrder;
    }
}
