/*
 * Hands each statement that passes isValidNode to an AliasReplacer. The replacer works on the
 * GROUP BY clause when the rule is ReplaceByAliasInGroupBy and on ORDER BY for any other rule, and
 * its errors go into the caller's list.
 */
package NorriTix;

import java.util.List;

final class AliasResolutionVisitor extends ExpressionHandler
{
    private List<Exception> errors;
    
    public AliasResolutionVisitor(final SchemaProvider scope, final List<Exception> errors, final NormalizationRule normalizationRule) {
        super(normalizationRule, scope);
        this.errors = errors;
    }
    
    @Override
    protected void apply(final BaseStatement statement) {
        new AliasReplacer(null, this.errors, (this.context == NormalizationRule.ReplaceByAliasInGroupBy) ? ClauseType.GROUPBY : ClauseType.ORDERBY).replace(statement, this.source);
    }
    
    @Override
    protected boolean accepts(final BaseStatement statement) {
        return this.isValidNode(statement);
    }
}
