package NorriTix;

import java.util.List;

/**
 * Puts the table a source of the FROM clause queries in place of the query, when the query only
 * takes the table's rows: (SELECT * FROM b WHERE y > 1) AS s becomes b AS s, and y > 1, its
 * columns qualified by s, joins the WHERE. A query with a WHERE is taken apart only when the FROM
 * has no outer joins. Queries that select other than *, that are DISTINCT, or that SemiAntiJoinINRule.source
 * refuses stay, as do those with no alias.
 */
final class TableExprWithQueryRule extends NormalizingRule {
    public TableExprWithQueryRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.TableExprWithQuery, source, errors);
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
        boolean inner = true;
        for (TableRef t : DataTypeMapper.getTables(select, new BooleanTableFilter(false))) {
            JoinType type = t.hasJoin() ? t.getJoin().getJoinType() : JoinType.INNER;
            inner &= type == JoinType.INNER || type == JoinType.CROSS || type == JoinType.COMMA || type == JoinType.NATURAL;
        }
        ColumnDefList<AbstractKeyParameter> where = new ColumnDefList<AbstractKeyParameter>();
        MinimizeCriteriaRule.split(select.getWhere(), LogicalOperator.And, where);
        int kept = where.size();
        ColumnDefList<TableRef> tables = select.getTables();
        try {
            for (int i = 0; i < tables.size(); i++) {
                tables.set(i, flatten(tables.get(i), inner, where));
            }
        } catch (Exception e) {
            errors.add(e);
        }
        if (where.size() > kept) {
            select.setWhere(MinimizeCriteriaRule.join(where, LogicalOperator.And));
        }
    }

    /**
     * The chain with its sources flattened; the conditions taken from them are added to where.
     */
    private TableRef flatten(TableRef t, boolean inner, List<AbstractKeyParameter> where) throws Exception {
        SelectStatement j = t.getJoin();
        SelectStatement next = j == null ? null
                : new SelectStatement(j.getJoinType(), flatten(j.getTable(), inner, where), j.getCondition(), j.getUsing(), j.isNatural());
        KeyMaterial query = t.getSubquery();
        TableRef table = query == null || t.getAlias() == null ? null : SemiAntiJoinINRule.source(query);
        if (table == null || query.getCriteria() != null && !inner || ((SelectListSource) query).isDistinct()
                || query.getColumns().size() != 1 || !(query.getColumns().get(0) instanceof StarColumn)
                || ((StarColumn) query.getColumns().get(0)).getParent() != null) {
            return t.withJoin(next);
        }
        TableRef renamed = new TableRef(table.getCatalog(), table.getSchema(), table.getTableName(), t.getAlias(), next, null,
                null, null, table.getTableOptions());
        AbstractKeyParameter condition = SemiAntiJoinINRule.qualify(query.getCriteria(), table, t.getAlias(), source);
        if (query.getCriteria() != null && condition == null) {
            return t.withJoin(next);
        }
        if (condition != null) {
            where.add(condition);
        }
        return renamed;
    }
}
