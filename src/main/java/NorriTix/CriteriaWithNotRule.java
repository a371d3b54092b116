package NorriTix;

import java.util.List;

/**
 * Takes NOT into conditions: NOT a = 1 becomes a <> 1, NOT a IN (...) a NOT IN (...), NOT a IS
 * NULL a IS NOT NULL, NOT (x AND y) NOT x OR NOT y, NOT (x OR y) NOT x AND NOT y, and NOT NOT x
 * becomes x. Other NOTs stay.
 */
final class CriteriaWithNotRule extends NormalizingRule {
    public CriteriaWithNotRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.CriteriaWithNot, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        rewrite(node, new SqlQueryRewriter() {
            @Override
            protected Condition rewriteCondition(Condition condition) throws Exception {
                Condition c = super.rewriteCondition(condition);
                return c instanceof NotCondition ? negate(((NotCondition) c).getOperand(), c) : c;
            }
        });
    }

    /**
     * NOT operand without the NOT, or keep when it cannot be taken in.
     */
    private static Condition negate(AbstractKeyParameter operand, Condition keep) {
        if (operand instanceof NotCondition && ((NotCondition) operand).getOperand() instanceof Condition) {
            return (Condition) ((NotCondition) operand).getOperand();
        }
        if (operand instanceof CompositeCondition) {
            CompositeCondition c = (CompositeCondition) operand;
            LogicalOperator op = c.getOperator() == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;
            return new CompositeCondition(negate(c.getLeft(), new NotCondition(c.getLeft())), op,
                    negate(c.getRight(), new NotCondition(c.getRight())));
        }
        if (operand instanceof BetweenCondition) {
            BetweenCondition b = (BetweenCondition) operand;
            if (b.getOperator().equals("IN")) {
                return new BetweenCondition(b.getExpression(), b.getQuery(), "IN", !b.isNegated());
            }
        }
        if (operand instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) operand;
            ComparisonOperator opposite = opposite(c.getState());
            if (opposite != null && c.getRight() != null) {
                return new ComparisonCondition(c.getLeft(), opposite, ComparisonCondition.symbolOf(opposite), c.getRight(), c.getEscape());
            }
        }
        return keep;
    }

    private static ComparisonOperator opposite(ComparisonOperator op) {
        switch (op) {
            case EQUAL: return ComparisonOperator.NOT_EQUAL;
            case NOT_EQUAL: return ComparisonOperator.EQUAL;
            case BIGGER: return ComparisonOperator.SMALLER_EQUAL;
            case BIGGER_EQUAL: return ComparisonOperator.SMALLER;
            case SMALLER: return ComparisonOperator.BIGGER_EQUAL;
            case SMALLER_EQUAL: return ComparisonOperator.BIGGER;
            case IS: return ComparisonOperator.IS_NOT;
            case IS_NOT: return ComparisonOperator.IS;
            case IN: return ComparisonOperator.NOT_IN;
            case NOT_IN: return ComparisonOperator.IN;
            default: return null;
        }
    }
}
