package NorriTix;

/**
 * A sign or bit negation written before its operand, or an operator written after it.
 */
public class UnaryExpr extends AbstractKeyParameter {
    private final String operator;
    private final AbstractKeyParameter operand;
    private final boolean postfix;
    private final int precedence;

    public UnaryExpr(String operator, AbstractKeyParameter operand, boolean postfix, int precedence) {
        this.operator = operator;
        this.operand = operand;
        this.postfix = postfix;
        this.precedence = precedence;
    }

    public String getOperator() {
        return operator;
    }

    public AbstractKeyParameter getOperand() {
        return operand;
    }

    public boolean isPostfix() {
        return postfix;
    }

    public int getPrecedence() {
        return precedence;
    }

    @Override
    public Object clone() {
        return new UnaryExpr(operator, (AbstractKeyParameter) operand.clone(), postfix, precedence);
    }
}
