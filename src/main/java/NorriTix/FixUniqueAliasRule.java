package NorriTix;

import java.util.List;

/**
 * Mends the aliases written in a select list that repeat an earlier output name, in any case, by
 * the first number after them that is free: SELECT x AS v, y AS v becomes SELECT x AS v, y AS v1.
 * Columns selected under their own names stay as they are, however often they repeat.
 */
final class FixUniqueAliasRule extends NormalizingRule {

    public FixUniqueAliasRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.FixUniqueAlias, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        UniqueAliasRule.makeUnique(node.getColumns(), true);
    }
}
