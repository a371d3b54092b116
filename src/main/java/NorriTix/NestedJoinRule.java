package NorriTix;

import java.util.List;

/**
 * Flattens joins nested in parentheses into one chain, as NormalizationVisitor does.
 */
final class NestedJoinRule extends NormalizingRule {
    public NestedJoinRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.NestedJoin, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        new NormalizationVisitor(null, errors).visitSafely(node, source);
    }
}
