package NorriTix;

import java.util.List;

/**
 * Puts parentheses around each operation that stands as an operand of another, so the order of
 * the operations is written out and does not rest on the precedence of the SQL it is sent to:
 * a + b * c - d becomes (a + (b * c)) - d.
 */
final class WrapSubExprRule extends NormalizingRule {
    public WrapSubExprRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.WrapSubExpr, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        rewrite(node, new SqlQueryRewriter() {
            @Override
            protected AbstractKeyParameter rewriteExpression(AbstractKeyParameter expression) throws Exception {
                AbstractKeyParameter e = super.rewriteExpression(expression);
                if (e instanceof BinaryExpr) {
                    BinaryExpr b = (BinaryExpr) e;
                    if (b.getLeft() instanceof BinaryExpr || b.getRight() instanceof BinaryExpr) {
                        return new BinaryExpr(b.getOperator(), wrap(b.getLeft()), wrap(b.getRight()));
                    }
                }
                return e;
            }
        });
    }

    /**
     * An operation in parentheses, written as a list of one value.
     */
    private static AbstractKeyParameter wrap(AbstractKeyParameter e) {
        return e instanceof BinaryExpr ? new ArrayExpr(new AbstractKeyParameter[] { e }) : e;
    }
}
