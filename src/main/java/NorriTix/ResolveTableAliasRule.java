package NorriTix;

import java.util.List;

/**
 * Qualifies every column with the alias of the source it comes from, as ColumnResolver does.
 */
final class ResolveTableAliasRule extends ExpressionHandler {
    private final List<Exception> errors;

    public ResolveTableAliasRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.ResolveTableAlias, source);
        this.errors = errors;
    }

    @Override
    protected boolean accepts(BaseStatement node) {
        return isValidNode(node);
    }

    @Override
    protected void apply(BaseStatement node) {
        new ColumnResolver(null, errors).visitSafely(node, source);
    }
}
