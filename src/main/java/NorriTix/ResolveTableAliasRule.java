package NorriTix;

import java.util.List;

/**
 * Qualifies every column with the alias of the source it comes from, as ColumnResolver does.
 */
final class ResolveTableAliasRule extends NormalizingRule {
    public ResolveTableAliasRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.ResolveTableAlias, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        new ColumnResolver(null, errors).visitSafely(node, source);
    }
}
