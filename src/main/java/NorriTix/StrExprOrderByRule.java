package NorriTix;

import java.util.List;

/**
 * Reads a string in ORDER BY that names a column of the select list as that column, as sorting by
 * a constant string would not sort: SELECT x AS v FROM a ORDER BY 'v' DESC becomes ... ORDER BY v
 * DESC. A string that names no column stays.
 */
final class StrExprOrderByRule extends NormalizingRule {

    public StrExprOrderByRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.StrExprOrderBy, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        ColumnDefList<SelectItem> orderBy = ((KeyMaterial) node).getOrderBy();
        for (int i = 0; i < orderBy.size(); i++) {
            SelectItem item = orderBy.get(i);
            AbstractKeyParameter e = item.getExpression();
            if (!(e instanceof ColumnRef) || ((ColumnRef) e).isParameter() || e.evaluateValue().getType() != DataType.STRING) {
                continue;
            }
            for (Object column : node.getColumns()) {
                String name = UniqueAliasRule.outputName(column);
                if (name != null && name.equalsIgnoreCase(e.evaluateValue().getString(""))) {
                    orderBy.set(i, new SelectItem(new AliasedExpr(name), item.getAlias(), item.getDirection(), item.getNullOrder()));
                    break;
                }
            }
        }
    }
}
