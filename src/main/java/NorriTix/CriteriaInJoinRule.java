package NorriTix;

import java.util.List;

/**
 * Moves the parts of the ON conditions of inner joins that filter rows into WHERE, as WhereClauseRewriter does.
 */
final class CriteriaInJoinRule extends NormalizingRule {
    public CriteriaInJoinRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.CriteriaInJoin, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        new WhereClauseRewriter(null, errors).visitSafely(node, source);
    }
}
