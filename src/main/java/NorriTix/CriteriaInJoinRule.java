package NorriTix;

import java.util.List;

/**
 * Moves the parts of the ON conditions of inner joins that filter rows into WHERE, as WhereClauseRewriter does.
 */
final class CriteriaInJoinRule extends ExpressionHandler {
    private final List<Exception> errors;

    public CriteriaInJoinRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.CriteriaInJoin, source);
        this.errors = errors;
    }

    @Override
    protected boolean accepts(BaseStatement node) {
        return isValidNode(node);
    }

    @Override
    protected void apply(BaseStatement node) {
        new WhereClauseRewriter(null, errors).visitSafely(node, source);
    }
}
