package NorriTix;

/**
 * A test of a value against the rows of a subquery: x IN (SELECT ...), or x op ANY/ALL
 * (SELECT ...), where the operator is written as "IN", "= ANY", "> ALL" and so on.
 */
public class BetweenCondition extends Condition implements SubqueryCondition {
    private final AbstractKeyParameter expression;
    private final KeyMaterial query;
    private final String operator;
    private final boolean negated;

    public BetweenCondition(AbstractKeyParameter expression, KeyMaterial query, String operator, boolean negated) {
        this.expression = expression;
        this.query = query;
        this.operator = operator;
        this.negated = negated;
    }

    public AbstractKeyParameter getExpression() {
        return expression;
    }

    @Override
    public KeyMaterial getQuery() {
        return query;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * True for NOT IN.
     */
    public boolean isNegated() {
        return negated;
    }

    @Override
    public Object clone() {
        return new BetweenCondition((AbstractKeyParameter) expression.clone(), (KeyMaterial) query.clone(), operator, negated);
    }
}
