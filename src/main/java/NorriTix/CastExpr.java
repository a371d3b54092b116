package NorriTix;

/**
 * An operation selected as a column: the expression with the alias it is selected under.
 */
public class CastExpr extends BaseNamedItem {
    private final AbstractKeyParameter expression;

    public CastExpr(AbstractKeyParameter expression) {
        this(null, expression);
    }

    public CastExpr(String alias, AbstractKeyParameter expression) {
        super(alias, alias);
        this.expression = expression;
    }

    public AbstractKeyParameter getExpression() {
        return expression;
    }

    @Override
    public boolean matches(String targetName) {
        return hasAlias() && StringUtils.equalsIgnoreCase(getAlias(), targetName);
    }

    @Override
    public Object clone() {
        CastExpr copy = new CastExpr(getAlias(), (AbstractKeyParameter) expression.clone());
        copy.copyFrom(this);
        return copy;
    }
}
