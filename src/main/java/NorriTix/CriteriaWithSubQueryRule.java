package NorriTix;

import java.util.List;

/**
 * Puts the tests of a value against a subquery in their IN form, which the semi and anti join
 * rules take: x = ANY (q) and x = SOME (q) become x IN (q), x <> ALL (q) becomes x NOT IN (q), and
 * NOT x IN (q) becomes x NOT IN (q), NOT x NOT IN (q) x IN (q). Other tests stay.
 */
final class CriteriaWithSubQueryRule extends NormalizingRule {
    public CriteriaWithSubQueryRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.CriteriaWithSubQuery, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        rewrite(node, new SqlQueryRewriter() {
            @Override
            protected Condition rewriteCondition(Condition condition) throws Exception {
                Condition c = super.rewriteCondition(condition);
                if (c instanceof NotCondition && ((NotCondition) c).getOperand() instanceof BetweenCondition) {
                    BetweenCondition in = toIn((BetweenCondition) ((NotCondition) c).getOperand());
                    if (in.getOperator().equals("IN")) {
                        return new BetweenCondition(in.getExpression(), in.getQuery(), "IN", !in.isNegated());
                    }
                }
                return c instanceof BetweenCondition ? toIn((BetweenCondition) c) : c;
            }
        });
    }

    private static BetweenCondition toIn(BetweenCondition c) {
        String op = c.getOperator();
        if (op.equals("= ANY") || op.equals("= SOME")) {
            return new BetweenCondition(c.getExpression(), c.getQuery(), "IN", c.isNegated());
        }
        if (op.equals("<> ALL")) {
            return new BetweenCondition(c.getExpression(), c.getQuery(), "IN", !c.isNegated());
        }
        return c;
    }
}
