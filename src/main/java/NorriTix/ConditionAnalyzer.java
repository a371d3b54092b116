package NorriTix;

/**
 * Tells the parts of a join's ON condition that relate the joined sources from those that filter
 * rows and can as well stand in WHERE.
 */
public final class ConditionAnalyzer {
    private ConditionAnalyzer() {
    }

    /**
     * True for a comparison of two columns, and for AND and OR of such comparisons only.
     */
    public static boolean isJoinOnly(Condition condition) {
        if (condition == null) {
            return true;
        }
        if (condition instanceof CompositeCondition) {
            CompositeCondition c = (CompositeCondition) condition;
            return c.getLeft() instanceof Condition && isJoinOnly((Condition) c.getLeft())
                    && c.getRight() instanceof Condition && isJoinOnly((Condition) c.getRight());
        }
        if (condition instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) condition;
            return isColumn(c.getLeft()) && isColumn(c.getRight());
        }
        return false;
    }

    private static boolean isColumn(AbstractKeyParameter e) {
        return e instanceof AliasedExpr && ((AliasedExpr) e).getParentItem() == null;
    }
}
