package NorriTix;

/**
 * NOT of an expression.
 */
public class NotCondition extends Condition {
    private final AbstractKeyParameter operand;

    public NotCondition(AbstractKeyParameter operand) {
        this.operand = operand;
    }

    public AbstractKeyParameter getOperand() {
        return operand;
    }

    @Override
    public boolean isConstant() {
        return operand.isConstant();
    }

    /**
     * The negation of a TRUE or FALSE operand; NULL stays NULL.
     */
    @Override
    public AlgorithmParams evaluateValue() {
        AlgorithmParams value = operand.evaluateValue();
        if (value.getType() == DataType.BOOLEAN) {
            return new AlgorithmParams(DataType.BOOLEAN, value.asBoolean(false) ? "FALSE" : "TRUE");
        }
        return value.getType() == DataType.NULL ? value : AlgorithmParams.empty();
    }

    /**
     * Shows the visitor this condition, then its operand.
     */
    @Override
    public void accept(QueryNodeVisitor visitor) throws Exception {
        visitor.visit(this);
        operand.accept(visitor);
    }

    @Override
    public void prepare() throws Exception {
        if (operand instanceof Condition) {
            ((Condition) operand).prepare();
        }
    }

    @Override
    public Object clone() {
        return new NotCondition((AbstractKeyParameter) operand.clone());
    }
}
