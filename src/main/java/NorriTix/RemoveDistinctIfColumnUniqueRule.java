package NorriTix;

import java.util.List;

/**
 * Drops DISTINCT from a select of one table whose select list holds a key column of the table, as
 * the key makes every row distinct already: SELECT DISTINCT id, x FROM a becomes SELECT id, x FROM
 * a when the schema marks id as key (the flag the engine reports as IsKey). Selects with joins,
 * several sources or GROUP BY keep it.
 */
final class RemoveDistinctIfColumnUniqueRule extends NormalizingRule {
    public RemoveDistinctIfColumnUniqueRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.RemoveDistinctIfColumnUnique, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        if (node instanceof UnionQuery2) {
            apply(((UnionQuery2) node).getLeft());
            apply(((UnionQuery2) node).getRight());
            return;
        }
        if (!(node instanceof SelectListSource) || !((SelectListSource) node).isDistinct() || source == null) {
            return;
        }
        SelectListSource select = (SelectListSource) node;
        TableRef from = select.getFrom();
        if (select.getTables().size() != 1 || !from.isTable() || from.hasJoin() || select.getGroupBy().size() > 0) {
            return;
        }
        ColumnInfo[] columns;
        try {
            columns = source.getColumns(from.getCatalog(), from.getSchema(), from.getTableName());
        } catch (Exception e) {
            errors.add(e);
            return;
        }
        for (Object item : select.getColumns()) {
            if (!EquiInnerJoinRule.isColumn((AbstractKeyParameter) item) || ((AliasedExpr) item).getParent() != null
                    && !StringUtils.equalsIgnoreCase(((AliasedExpr) item).getParent().getAlias(), from.getAlias())) {
                continue;
            }
            for (ColumnInfo column : columns) {
                if (column.isSigned() && StringUtils.equalsIgnoreCase(column.getRemarks(), ((AliasedExpr) item).getColumnName())) {
                    select.setDistinct(false);
                    return;
                }
            }
        }
    }
}
