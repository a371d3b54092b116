package NorriTix;

/**
 * Drops the parts of a condition whose value is known before the query runs: a part that is always
 * true leaves an AND, a part that is always false leaves an OR, and a condition that is always
 * true becomes none at all (null). A condition that is always false becomes 1 = 0 in the FALSE
 * state.
 */
public class ConditionRewriter {
    private Condition result;

    public void accept(Condition condition) {
        result = fold(condition);
    }

    public Condition result() {
        return result;
    }

    private static Condition fold(Condition condition) {
        Boolean value = valueOf(condition);
        if (value != null) {
            return value ? null : new ComparisonCondition(new ColumnRef(DataType.NUMBER, "1"), ComparisonOperator.FALSE, "=",
                    new ColumnRef(DataType.NUMBER, "0"), null);
        }
        if (condition instanceof CompositeCondition) {
            CompositeCondition c = (CompositeCondition) condition;
            if (!(c.getLeft() instanceof Condition) || !(c.getRight() instanceof Condition)) {
                return condition;
            }
            Condition left = fold((Condition) c.getLeft());
            Condition right = fold((Condition) c.getRight());
            boolean and = c.getOperator() == LogicalOperator.And;
            if (!and && (left == null || right == null)) {
                return null;
            }
            if (and && left == null || !and && isFalse(left)) {
                return right;
            }
            if (and && right == null || !and && isFalse(right)) {
                return left;
            }
            return left == c.getLeft() && right == c.getRight() ? c : new CompositeCondition(left, c.getOperator(), right);
        }
        return condition;
    }

    private static boolean isFalse(Condition c) {
        return c instanceof ComparisonCondition && ((ComparisonCondition) c).getState() == ComparisonOperator.FALSE;
    }

    private static Boolean valueOf(Condition condition) {
        if (!condition.evaluate()) {
            return null;
        }
        AlgorithmParams value = condition.evaluateValue();
        return value.getType() == DataType.BOOLEAN ? value.asBoolean(false) : null;
    }
}
