package NorriTix;

/**
 * An expression in a SQL statement: a literal, a column, a function call, an operation, a
 * condition or a subquery.
 */
public abstract class AbstractKeyParameter implements Cloneable {

    /**
     * True when the value is known before the query runs.
     */
    public boolean isConstant() {
        return false;
    }

    /**
     * True for a literal value written in the statement.
     */
    public boolean isLiteral() {
        return false;
    }

    /**
     * True when evaluateValue gives the value now.
     */
    public boolean evaluate() {
        return isConstant();
    }

    /**
     * The value, when it can be had before the query runs; AlgorithmParams.empty() otherwise.
     */
    public AlgorithmParams evaluateValue() {
        return AlgorithmParams.empty();
    }

    /**
     * The kind of value the expression gives, with the value when it is a literal.
     */
    public AlgorithmParams getType() {
        return AlgorithmParams.empty();
    }

    /**
     * Shows the expression to a visitor; parts that are not named items or conditions show
     * nothing.
     */
    public void accept(QueryNodeVisitor visitor) throws Exception {
    }

    /**
     * Takes over the state that a copy shares with its original.
     */
    protected void copyFrom(AbstractKeyParameter from) {
    }

    @Override
    public abstract Object clone();

    /**
     * The expression as SQL text.
     */
    @Override
    public String toString() {
        try {
            return SqlBuilder.create().render(this);
        } catch (Exception e) {
            return super.toString();
        }
    }
}
