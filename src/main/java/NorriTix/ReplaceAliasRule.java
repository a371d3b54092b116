package NorriTix;

import java.util.List;

/**
 * Puts the expression of a select list item in place of its alias in GROUP BY
 * (ReplaceAliasInGroupBy) or ORDER BY (ReplaceAliasInOrderBy): SELECT a + b AS s ... ORDER BY s
 * becomes ... ORDER BY a + b.
 */
final class ReplaceAliasRule extends NormalizingRule {
    public ReplaceAliasRule(SchemaProvider source, List<Exception> errors, NormalizationRule rule) {
        super(rule, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        if (node instanceof UnionQuery2) {
            apply(((UnionQuery2) node).getLeft());
            apply(((UnionQuery2) node).getRight());
            return;
        }
        if (!(node instanceof SelectListSource)) {
            return;
        }
        SelectListSource select = (SelectListSource) node;
        if (context == NormalizationRule.ReplaceAliasInGroupBy) {
            ColumnDefList<AbstractKeyParameter> groupBy = select.getGroupBy();
            for (int i = 0; i < groupBy.size(); i++) {
                groupBy.set(i, byExpression(groupBy.get(i), select.getColumns()));
            }
        } else {
            ColumnDefList<SelectItem> orderBy = select.getOrderBy();
            for (int i = 0; i < orderBy.size(); i++) {
                SelectItem item = orderBy.get(i);
                AbstractKeyParameter e = byExpression(item.getExpression(), select.getColumns());
                if (e != item.getExpression()) {
                    orderBy.set(i, new SelectItem(e, item.getAlias(), item.getDirection(), item.getNullOrder()));
                }
            }
        }
    }

    /**
     * A bare name that is the alias of a select list item becomes that item's expression; the
     * alias of an item that is its own column name stays.
     */
    private static AbstractKeyParameter byExpression(AbstractKeyParameter e, ColumnDefList columns) {
        if (!(e instanceof AliasedExpr) || ((AliasedExpr) e).getParent() != null || ((AliasedExpr) e).getParentItem() != null) {
            return e;
        }
        String name = ((AliasedExpr) e).getColumnName();
        for (Object column : columns) {
            if (column instanceof BaseNamedItem && ((BaseNamedItem) column).hasAlias()
                    && StringUtils.equalsIgnoreCase(((BaseNamedItem) column).getAlias(), name)) {
                AbstractKeyParameter expr = expressionOf((BaseNamedItem) column);
                if (!(expr instanceof AliasedExpr && StringUtils.equalsIgnoreCase(((AliasedExpr) expr).getColumnName(), name))) {
                    return (AbstractKeyParameter) expr.clone();
                }
            }
        }
        return e;
    }

    /**
     * What a select list item computes, without its alias.
     */
    static AbstractKeyParameter expressionOf(BaseNamedItem item) {
        if (item instanceof AliasedExpr) {
            AliasedExpr a = (AliasedExpr) item;
            return a.getParentItem() != null ? a.getParentItem() : new AliasedExpr(a.getParent(), a.getColumnName());
        }
        if (item instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) item;
            return new FunctionCall(f.getName(), null, f.getArguments(), f.isDistinct(), f.getFilter());
        }
        if (item instanceof CastExpr) {
            return ((CastExpr) item).getExpression();
        }
        if (item instanceof NamedExpression) {
            return ((NamedExpression) item).getValue();
        }
        return item;
    }
}
