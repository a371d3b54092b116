package NorriTix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drops the parts of AND and OR conditions that change nothing, wherever conditions stand: a part
 * written the same as one before it, a part of an AND that is always true and a part of an OR that
 * is always false. id = 1 AND 1 = 1 AND id = 1 becomes id = 1. A condition keeps at least one part.
 */
final class MinimizeCriteriaRule extends NormalizingRule {
    public MinimizeCriteriaRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.MinimizeCriteria, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        rewrite(node, new SqlQueryRewriter() {
            @Override
            protected Condition rewriteCondition(Condition condition) throws Exception {
                Condition c = super.rewriteCondition(condition);
                return c instanceof CompositeCondition ? minimize((CompositeCondition) c) : c;
            }
        });
    }

    private static Condition minimize(CompositeCondition c) {
        LogicalOperator op = c.getOperator();
        ColumnDefList<AbstractKeyParameter> parts = new ColumnDefList<AbstractKeyParameter>();
        split(c, op, parts);
        ColumnDefList<AbstractKeyParameter> kept = new ColumnDefList<AbstractKeyParameter>();
        Set<String> seen = new HashSet<String>();
        for (AbstractKeyParameter part : parts) {
            boolean neutral = part.evaluate() && part.evaluateValue().getType() == DataType.BOOLEAN
                    && part.evaluateValue().asBoolean(false) == (op == LogicalOperator.And);
            if (seen.add(part.toString()) && !neutral) {
                kept.add(part);
            }
        }
        if (kept.size() == 0) {
            kept.add(parts.get(0));
        }
        return kept.size() == parts.size() ? c : join(kept, op);
    }

    /**
     * Adds the parts that op joins at the top of the condition, in order.
     */
    static void split(AbstractKeyParameter c, LogicalOperator op, List<AbstractKeyParameter> parts) {
        if (c instanceof CompositeCondition && ((CompositeCondition) c).getOperator() == op) {
            split(((CompositeCondition) c).getLeft(), op, parts);
            split(((CompositeCondition) c).getRight(), op, parts);
        } else if (c != null) {
            parts.add(c);
        }
    }

    /**
     * The parts joined by op, or null for none; a lone part that is not a condition is tested as
     * it is.
     */
    static Condition join(List<AbstractKeyParameter> parts, LogicalOperator op) {
        AbstractKeyParameter c = null;
        for (AbstractKeyParameter part : parts) {
            c = c == null ? part : new CompositeCondition(c, op, part);
        }
        if (c == null || c instanceof Condition) {
            return (Condition) c;
        }
        return new ComparisonCondition(c, ComparisonOperator.NONE, "", null, null);
    }
}
