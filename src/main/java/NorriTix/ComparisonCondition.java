package NorriTix;

import java.math.BigDecimal;

/**
 * A comparison: left, the operator (the kind as a ComparisonOperator and as written), right, and
 * the escape of a LIKE. A comparison with no right operand tests its left operand alone.
 */
public class ComparisonCondition extends Condition {
    private final AbstractKeyParameter left;
    private final ComparisonOperator state;
    private final String operator;
    private final AbstractKeyParameter right;
    private final AbstractKeyParameter escape;

    public ComparisonCondition(AbstractKeyParameter left, ComparisonOperator state, AbstractKeyParameter right) {
        this(left, state, symbolOf(state), right, null);
    }

    public ComparisonCondition(AbstractKeyParameter left, ComparisonOperator state, String operator,
            AbstractKeyParameter right, AbstractKeyParameter escape) {
        this.left = left;
        this.state = state;
        this.operator = operator;
        this.right = right;
        this.escape = escape;
    }

    /**
     * How the kind of comparison is written in SQL.
     */
    public static String symbolOf(ComparisonOperator state) {
        switch (state) {
            case EQUAL: return "=";
            case BIGGER_EQUAL: return ">=";
            case BIGGER: return ">";
            case SMALLER_EQUAL: return "<=";
            case SMALLER: return "<";
            case NOT_EQUAL: return "<>";
            case IS_NOT: return "IS NOT";
            case IS: return "IS";
            case LIKE: return "LIKE";
            case IN: return "IN";
            case NOT_IN: return "NOT IN";
            case CONTAINS: return "CONTAINS";
            default: return "";
        }
    }

    public AbstractKeyParameter getLeft() {
        return left;
    }

    public AbstractKeyParameter getRight() {
        return right;
    }

    public ComparisonOperator getState() {
        return state;
    }

    public String getOperator() {
        return operator;
    }

    public AbstractKeyParameter getEscape() {
        return escape;
    }

    /**
     * The name of the column on the left, or null when the left is not a named item.
     */
    public String getColumnName() {
        return left instanceof BaseNamedItem ? ((BaseNamedItem) left).getName() : null;
    }

    /**
     * A comparison of values known now (=, <>, <, <=, >, >=, IS, IS NOT) can be evaluated.
     */
    @Override
    public boolean isConstant() {
        switch (state) {
            case EQUAL: case NOT_EQUAL: case BIGGER: case BIGGER_EQUAL: case SMALLER: case SMALLER_EQUAL:
            case IS: case IS_NOT:
                return left != null && right != null && left.isConstant() && right.isConstant();
            default:
                return false;
        }
    }

    /**
     * TRUE or FALSE for a comparison of values known now; numbers compare as numbers, anything
     * else as text. A comparison with NULL other than IS and IS NOT gives NULL.
     */
    @Override
    public AlgorithmParams evaluateValue() {
        if (!isConstant()) {
            return AlgorithmParams.empty();
        }
        AlgorithmParams l = left.evaluateValue();
        AlgorithmParams r = right.evaluateValue();
        boolean lnull = l.getValue() == null;
        boolean rnull = r.getValue() == null;
        if (state == ComparisonOperator.IS || state == ComparisonOperator.IS_NOT) {
            boolean same = lnull && rnull || !lnull && !rnull && compare(l, r) == 0;
            return bool(state == ComparisonOperator.IS ? same : !same);
        }
        if (lnull || rnull) {
            return AlgorithmParams.nullValue();
        }
        int c = compare(l, r);
        switch (state) {
            case EQUAL: return bool(c == 0);
            case NOT_EQUAL: return bool(c != 0);
            case BIGGER: return bool(c > 0);
            case BIGGER_EQUAL: return bool(c >= 0);
            case SMALLER: return bool(c < 0);
            default: return bool(c <= 0);
        }
    }

    private static int compare(AlgorithmParams l, AlgorithmParams r) {
        String a = l.getString("");
        String b = r.getString("");
        if (l.getType() == DataType.NUMBER && r.getType() == DataType.NUMBER) {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        }
        if (l.getType() == DataType.BOOLEAN && r.getType() == DataType.BOOLEAN) {
            return Boolean.compare(l.asBoolean(false), r.asBoolean(false));
        }
        return a.compareTo(b);
    }

    private static AlgorithmParams bool(boolean value) {
        return new AlgorithmParams(DataType.BOOLEAN, value ? "TRUE" : "FALSE");
    }

    @Override
    public Object clone() {
        return new ComparisonCondition(copy(left), state, operator, copy(right), copy(escape));
    }

    private static AbstractKeyParameter copy(AbstractKeyParameter p) {
        return p == null ? null : (AbstractKeyParameter) p.clone();
    }
}
