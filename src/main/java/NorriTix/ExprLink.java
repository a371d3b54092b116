package NorriTix;

/**
 * One step of the way a value flows: the expression it takes, keyed by its ExprKey.
 */
public class ExprLink {
    private final ExprKey key;
    private final AbstractKeyParameter expression;

    public ExprLink(ExprKey key, AbstractKeyParameter expression) {
        this.key = key;
        this.expression = expression;
    }

    public ExprKey getKey() {
        return key;
    }

    public AbstractKeyParameter getExpression() {
        return expression;
    }
}
