package NorriTix;

import java.util.List;

/**
 * Turns SELECT DISTINCT into a GROUP BY of the selected expressions, for a select without GROUP BY,
 * aggregates or *.
 */
final class DistinctRule extends NormalizingRule {

    public DistinctRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.Distinct, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        if (node instanceof UnionQuery2) {
            apply(((UnionQuery2) node).getLeft());
            apply(((UnionQuery2) node).getRight());
            return;
        }
        if (!(node instanceof SelectListSource) || !((SelectListSource) node).isDistinct()) {
            return;
        }
        SelectListSource select = (SelectListSource) node;
        if (select.getGroupBy().size() > 0 || select.hasStarColumns()) {
            return;
        }
        ColumnDefList<AbstractKeyParameter> groupBy = new ColumnDefList<AbstractKeyParameter>();
        for (Object column : select.getColumns()) {
            if (column instanceof FunctionCall && DataTypeMapper.isAggregate(((FunctionCall) column).getName())) {
                return;
            }
            groupBy.add(ReplaceAliasRule.expressionOf((BaseNamedItem) column));
        }
        select.setDistinct(false);
        select.setGroupBy(groupBy, false);
    }
}
