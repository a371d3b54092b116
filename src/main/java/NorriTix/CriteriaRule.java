package NorriTix;

import java.util.List;

/**
 * Puts dates in place of the date macros in conditions: d = LAST_90_DAYS, d = NEXT_N_DAYS(7),
 * d = THIS_WEEK and d = TOMORROW become comparisons of d with the first and last days they stand
 * for. A macro is written as a bare name, or as a call with its n.
 */
final class CriteriaRule extends NormalizingRule {
    public CriteriaRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.Criteria, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        rewrite(node, new SqlQueryRewriter() {
            @Override
            protected Condition rewriteCondition(Condition condition) throws Exception {
                if (condition instanceof ComparisonCondition) {
                    ComparisonCondition c = (ComparisonCondition) condition;
                    DateRangeBase macro = macro(c.getRight());
                    Condition range = macro == null ? null : macro.toCondition(c.getLeft(), c.getState());
                    if (range != null) {
                        return range;
                    }
                }
                return super.rewriteCondition(condition);
            }
        });
    }

    /**
     * The macro an expression names, with its n when it takes one, or null.
     */
    static DateRangeBase macro(AbstractKeyParameter e) {
        String name;
        ColumnDefList args;
        if (e instanceof FunctionCall) {
            name = ((FunctionCall) e).getName();
            args = ((FunctionCall) e).getArguments();
        } else if (e instanceof AliasedExpr && ((AliasedExpr) e).getParent() == null && ((AliasedExpr) e).getParentItem() == null) {
            name = ((AliasedExpr) e).getColumnName();
            args = new ColumnDefList();
        } else {
            return null;
        }
        DateContext context = new DateContext();
        DateRangeBase[] macros = { new Last90DaysRange(context), new NextNDaysRange(context), new ThisWeekRange(context),
                new TomorrowDateRange(context) };
        for (DateRangeBase macro : macros) {
            if (StringUtils.equalsIgnoreCase(macro.getName(), name)) {
                boolean takesDays = macro instanceof NextNDaysRange;
                if (args.size() != (takesDays ? 1 : 0)) {
                    return null;
                }
                if (takesDays) {
                    macro.days = Integer.parseInt(((AbstractKeyParameter) args.get(0)).evaluateValue().getString("0"));
                }
                return macro;
            }
        }
        return null;
    }
}
