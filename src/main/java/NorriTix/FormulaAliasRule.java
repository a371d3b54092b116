package NorriTix;

import java.util.List;

/**
 * Names the formulas of a select list that have no alias by their own text: SELECT x + 1,
 * COALESCE(x, y) becomes SELECT x + 1 AS [x + 1], COALESCE(x, y) AS [COALESCE(x, y)], so the
 * column keeps the name it was written with when later rules rewrite the formula.
 */
final class FormulaAliasRule extends NormalizingRule {

    public FormulaAliasRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.FormulaAlias, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        ColumnDefList columns = node.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            Object item = columns.get(i);
            if ((item instanceof FunctionCall || item instanceof CastExpr) && !((BaseNamedItem) item).hasAlias()) {
                columns.set(i, AnonymousAliasRule.withAlias((BaseNamedItem) item, item.toString()));
            }
        }
    }
}
