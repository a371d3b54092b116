package NorriTix;

import java.util.List;

/**
 * Flattens joins nested in parentheses into one chain, as NormalizationVisitor does.
 */
final class NestedJoinRule extends ExpressionHandler {
    private final List<Exception> errors;

    public NestedJoinRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.NestedJoin, source);
        this.errors = errors;
    }

    @Override
    protected boolean accepts(BaseStatement node) {
        return isValidNode(node);
    }

    @Override
    protected void apply(BaseStatement node) {
        new NormalizationVisitor(null, errors).visitSafely(node, source);
    }
}
