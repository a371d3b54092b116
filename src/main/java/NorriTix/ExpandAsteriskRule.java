package NorriTix;

import java.util.List;

/**
 * Expands * and t.* in select lists into the columns of the sources, as ColumnExpandingVisitor
 * does, leaving out the columns the schema marks IsPseudoColumn.
 */
final class ExpandAsteriskRule extends NormalizingRule {
    public ExpandAsteriskRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.ExpandAsterisk, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        new ColumnExpandingVisitor(null, errors, true).visitSafely(node, source);
    }
}
