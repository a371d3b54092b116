package NorriTix;

import java.util.List;

/**
 * Gives the select list items that have no name of their own a generated alias, COLUMN and the
 * item's position: SELECT x, COUNT(*), 1 becomes SELECT x, COUNT(*) AS COLUMN1, 1 AS COLUMN2.
 * Columns and * keep their names.
 */
final class AnonymousAliasRule extends NormalizingRule {

    public AnonymousAliasRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.AnonymousAlias, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        ColumnDefList columns = node.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            Object item = columns.get(i);
            if ((item instanceof FunctionCall || item instanceof CastExpr || item instanceof NamedExpression)
                    && !((BaseNamedItem) item).hasAlias()) {
                columns.set(i, withAlias((BaseNamedItem) item, "COLUMN" + i));
            }
        }
    }

    /**
     * The select list item under another alias.
     */
    static BaseNamedItem withAlias(BaseNamedItem item, String alias) {
        if (item instanceof AliasedExpr) {
            return new AliasedExpr(item.getParent(), item.getName(), alias, item.getParentItem());
        }
        if (item instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) item;
            return new FunctionCall(f.getName(), alias, f.getArguments(), f.isDistinct(), f.getFilter());
        }
        if (item instanceof CastExpr) {
            return new CastExpr(alias, ((CastExpr) item).getExpression());
        }
        if (item instanceof NamedExpression) {
            return new NamedExpression(alias, (ColumnRef) ((NamedExpression) item).getValue());
        }
        return item;
    }
}
