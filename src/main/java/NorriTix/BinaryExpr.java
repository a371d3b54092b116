package NorriTix;

/**
 * An arithmetic, concatenation or bit operation on two operands.
 */
public class BinaryExpr extends AbstractKeyParameter {
    private final OperatorType operator;
    private final AbstractKeyParameter left;
    private final AbstractKeyParameter right;

    public BinaryExpr(OperatorType operator, AbstractKeyParameter left, AbstractKeyParameter right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public OperatorType getOperator() {
        return operator;
    }

    public AbstractKeyParameter getLeft() {
        return left;
    }

    public AbstractKeyParameter getRight() {
        return right;
    }

    @Override
    public Object clone() {
        return new BinaryExpr(operator, (AbstractKeyParameter) left.clone(), (AbstractKeyParameter) right.clone());
    }
}
