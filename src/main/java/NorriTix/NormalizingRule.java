package NorriTix;

import java.util.List;

/**
 * A rule of RuleNormalizer: it works on the statements isValidNode accepts and collects what
 * fails in the normaliser's errors.
 */
abstract class NormalizingRule extends ExpressionHandler {
    protected final List<Exception> errors;

    protected NormalizingRule(NormalizationRule rule, SchemaProvider source, List<Exception> errors) {
        super(rule, source);
        this.errors = errors;
    }

    @Override
    protected boolean accepts(BaseStatement node) {
        return isValidNode(node);
    }

    /**
     * Runs the rewriter over the statement; a failure is collected.
     */
    protected void rewrite(BaseStatement node, SqlQueryRewriter rewriter) {
        try {
            rewriter.rewriteStatement(node);
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
