package NorriTix;

import java.util.List;

/**
 * Puts the alias of a select list item in place of the same expression written again in GROUP BY
 * or ORDER BY: SELECT a + b AS s ... ORDER BY a + b becomes ... ORDER BY s. Expressions are the
 * same when they are written the same.
 */
public class AliasReplacer {
    private final List<Exception> errors;
    private final ClauseType clause;

    /**
     * A failure is added to errors; parent is not used.
     */
    public AliasReplacer(BaseVisitor parent, List<Exception> errors, ClauseType clause) {
        this.errors = errors;
        this.clause = clause;
    }

    public void replace(BaseStatement statement, SchemaProvider schema) {
        if (statement instanceof UnionQuery2 && clause == ClauseType.GROUPBY) {
            replace(((UnionQuery2) statement).getLeft(), schema);
            replace(((UnionQuery2) statement).getRight(), schema);
            return;
        }
        if (!(statement instanceof KeyMaterial)) {
            return;
        }
        KeyMaterial query = (KeyMaterial) statement;
        try {
            if (clause == ClauseType.GROUPBY && query instanceof SelectListSource) {
                ColumnDefList<AbstractKeyParameter> groupBy = ((SelectListSource) query).getGroupBy();
                for (int i = 0; i < groupBy.size(); i++) {
                    groupBy.set(i, byAlias(groupBy.get(i), query.getColumns()));
                }
            } else if (clause == ClauseType.ORDERBY) {
                ColumnDefList<SelectItem> orderBy = query.getOrderBy();
                for (int i = 0; i < orderBy.size(); i++) {
                    SelectItem item = orderBy.get(i);
                    AbstractKeyParameter e = byAlias(item.getExpression(), query.getColumns());
                    if (e != item.getExpression()) {
                        orderBy.set(i, new SelectItem(e, item.getAlias(), item.getDirection(), item.getNullOrder()));
                    }
                }
            }
        } catch (Exception e) {
            errors.add(e);
        }
    }

    private static AbstractKeyParameter byAlias(AbstractKeyParameter e, ColumnDefList columns) throws Exception {
        String text = e.toString();
        for (Object column : columns) {
            if (!(column instanceof BaseNamedItem) || !((BaseNamedItem) column).hasAlias()) {
                continue;
            }
            BaseNamedItem item = (BaseNamedItem) column;
            if (text.equals(ReplaceAliasRule.expressionOf(item).toString())) {
                return new AliasedExpr(item.getAlias());
            }
        }
        return e;
    }
}
