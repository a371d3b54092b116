package NorriTix;

/**
 * Walks an expression with an ExpressionRewriter and rebuilds what it replaces, and replaces a join
 * in a chain of sources. Nothing is changed in place: a part that changes is rebuilt, with the
 * parts that hold it, and an unchanged part comes back as the same object.
 */
public final class ExpressionTransformer {
    private ExpressionTransformer() {
    }

    public static AbstractKeyParameter transform(AbstractKeyParameter expr, AbstractKeyParameter parent, ExpressionRewriter rewriter) {
        if (expr == null) {
            return null;
        }
        if (rewriter.accepts(expr, parent)) {
            return rewriter.resolve(expr, parent);
        }
        if (expr instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) expr;
            ColumnDefList args = new ColumnDefList();
            boolean changed = false;
            for (Object arg : f.getArguments()) {
                AbstractKeyParameter next = transform((AbstractKeyParameter) arg, f, rewriter);
                changed |= next != arg;
                args.add(next);
            }
            Condition filter = (Condition) transform(f.getFilter(), f, rewriter);
            return changed || filter != f.getFilter() ? new FunctionCall(f.getName(), f.getAlias(), args, f.isDistinct(), filter) : f;
        }
        if (expr instanceof AliasedExpr && ((AliasedExpr) expr).getParentItem() != null) {
            AliasedExpr a = (AliasedExpr) expr;
            AbstractKeyParameter item = transform(a.getParentItem(), a, rewriter);
            return item != a.getParentItem() ? new AliasedExpr(a.getParent(), a.getName(), a.getAlias(), item) : a;
        }
        if (expr instanceof CastExpr) {
            CastExpr c = (CastExpr) expr;
            AbstractKeyParameter e = transform(c.getExpression(), c, rewriter);
            return e != c.getExpression() ? new CastExpr(c.getAlias(), e) : c;
        }
        if (expr instanceof BinaryExpr) {
            BinaryExpr b = (BinaryExpr) expr;
            AbstractKeyParameter l = transform(b.getLeft(), b, rewriter);
            AbstractKeyParameter r = transform(b.getRight(), b, rewriter);
            return l != b.getLeft() || r != b.getRight() ? new BinaryExpr(b.getOperator(), l, r) : b;
        }
        if (expr instanceof UnaryExpr) {
            UnaryExpr u = (UnaryExpr) expr;
            AbstractKeyParameter o = transform(u.getOperand(), u, rewriter);
            return o != u.getOperand() ? new UnaryExpr(u.getOperator(), o, u.isPostfix(), u.getPrecedence()) : u;
        }
        if (expr instanceof ArrayExpr) {
            AbstractKeyParameter[] elements = ((ArrayExpr) expr).getElements();
            AbstractKeyParameter[] next = new AbstractKeyParameter[elements.length];
            boolean changed = false;
            for (int i = 0; i < elements.length; i++) {
                next[i] = transform(elements[i], expr, rewriter);
                changed |= next[i] != elements[i];
            }
            return changed ? new ArrayExpr(next) : expr;
        }
        if (expr instanceof CompositeCondition) {
            CompositeCondition c = (CompositeCondition) expr;
            AbstractKeyParameter l = transform(c.getLeft(), c, rewriter);
            AbstractKeyParameter r = transform(c.getRight(), c, rewriter);
            return l != c.getLeft() || r != c.getRight() ? new CompositeCondition(l, c.getOperator(), r) : c;
        }
        if (expr instanceof NotCondition) {
            NotCondition n = (NotCondition) expr;
            AbstractKeyParameter o = transform(n.getOperand(), n, rewriter);
            return o != n.getOperand() ? new NotCondition(o) : n;
        }
        if (expr instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) expr;
            AbstractKeyParameter l = transform(c.getLeft(), c, rewriter);
            AbstractKeyParameter r = transform(c.getRight(), c, rewriter);
            AbstractKeyParameter e = transform(c.getEscape(), c, rewriter);
            return l != c.getLeft() || r != c.getRight() || e != c.getEscape()
                    ? new ComparisonCondition(l, c.getState(), c.getOperator(), r, e) : c;
        }
        if (expr instanceof BetweenCondition) {
            BetweenCondition b = (BetweenCondition) expr;
            AbstractKeyParameter e = transform(b.getExpression(), b, rewriter);
            return e != b.getExpression() ? new BetweenCondition(e, b.getQuery(), b.getOperator(), b.isNegated()) : b;
        }
        return expr;
    }

    /**
     * The chain of sources from from, with the join oldJoin put in place of by newJoin.
     */
    public static TableRef replaceJoin(TableRef from, SelectStatement oldJoin, SelectStatement newJoin) {
        if (!from.hasJoin()) {
            return from;
        }
        SelectStatement join = from.getJoin();
        if (join == oldJoin) {
            return from.withJoin(newJoin);
        }
        TableRef next = replaceJoin(join.getTable(), oldJoin, newJoin);
        return next == join.getTable() ? from
                : from.withJoin(new SelectStatement(join.getJoinType(), next, join.getCondition(), join.getUsing(), join.isNatural()));
    }
}
