package NorriTix;

import java.util.List;

/**
 * Normalizes the WHERE and HAVING conditions of each accepted statement. Failures are added to
 * errors rather than stopping the walk.
 */
final class RewriteVisitor extends ExpressionHandler {

    private List<Exception> errors;

    public RewriteVisitor(SchemaProvider ctx, List<Exception> errors) {
        super(NormalizationRule.PredictTrue, ctx);

        this.errors = errors;
    }

    @Override
    protected void apply(BaseStatement node) {
        try {
            rewrite((KeyMaterial)node);
        }
        catch(Exception e) {
            errors.add(e);
        }
    }

    @Override
    protected boolean accepts(BaseStatement node) {
        return isValidNode(node);
    }

    /**
     * A union recurses into both sides. Any other node must be a SelectListSource, or the cast throws
     * and apply records it.
     */
    private static KeyMaterial rewrite(KeyMaterial node) throws Exception {

        if(node instanceof UnionQuery2) {
            rewrite(((UnionQuery2)node).getLeft());
            rewrite(((UnionQuery2)node).getRight());
            return node;
        }

        SelectListSource query = (SelectListSource)node;

        Condition where, having;
        // One rewriter serves both conditions. Each result is read right after its accept, before
        // the next call.
        ConditionRewriter nr = new ConditionRewriter();

        if((where = query.getWhere()) != null) {

            //normalize the condition:
            nr.accept(where);

            //update the normalized condition:
            query.setWhere(nr.result());
        }

        if((having = query.getHaving()) != null) {

            //normalize the condition:
            nr.accept(having);

            //update the normalized condition:
            query.setHaving(nr.result());
        }

        return query;
    }

}
