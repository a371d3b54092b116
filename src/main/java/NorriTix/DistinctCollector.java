package NorriTix;

import java.util.List;

/**
 * Counts distinct values through a subquery: SELECT COUNT(DISTINCT x) AS n FROM t WHERE c becomes
 * SELECT COUNT(*) AS n FROM (SELECT DISTINCT x FROM t WHERE c AND x IS NOT NULL) AS distinct_values,
 * for a select whose only column is such a count and that has no GROUP BY.
 */
public class DistinctCollector {
    /**
     * The rewrite cannot fail, so neither parent nor errors is used.
     */
    public DistinctCollector(BaseVisitor parent, List<Exception> errors) {
    }

    public void collect(KeyMaterial query, SchemaProvider schema) {
        if (query instanceof UnionQuery2) {
            collect(((UnionQuery2) query).getLeft(), schema);
            collect(((UnionQuery2) query).getRight(), schema);
            return;
        }
        if (!(query instanceof SelectListSource)) {
            return;
        }
        SelectListSource select = (SelectListSource) query;
        if (select.getColumns().size() != 1 || select.getGroupBy().size() > 0 || select.getHaving() != null
                || !(select.getColumns().get(0) instanceof FunctionCall)) {
            return;
        }
        FunctionCall count = (FunctionCall) select.getColumns().get(0);
        if (!StringUtils.equalsIgnoreCase("COUNT", count.getName()) || !count.isDistinct() || count.getArguments().size() != 1) {
            return;
        }
        AbstractKeyParameter value = (AbstractKeyParameter) count.getArguments().get(0);
        SelectListSource inner = (SelectListSource) select.clone();
        inner.setDistinct(true);
        inner.setOrderBy(new ColumnDefList<SelectItem>());
        inner.setLimit(null);
        inner.setOffset(null);
        ColumnDefList columns = new ColumnDefList();
        columns.add(value instanceof BaseNamedItem ? value : new CastExpr(value));
        inner.setColumns(columns);
        Condition notNull = new ComparisonCondition((AbstractKeyParameter) value.clone(), ComparisonOperator.IS_NOT,
                new ColumnRef(AlgorithmParams.nullValue()));
        inner.setWhere(inner.getWhere() == null ? notNull : new CompositeCondition(inner.getWhere(), LogicalOperator.And, notNull));
        ColumnDefList star = new ColumnDefList();
        star.add(new StarColumn());
        ColumnDefList outer = new ColumnDefList();
        outer.add(new FunctionCall("COUNT", count.getAlias(), star));
        select.setColumns(outer);
        ColumnDefList<TableRef> from = new ColumnDefList<TableRef>();
        from.add(new TableRef(inner, "distinct_values"));
        select.setTables(from);
        select.setWhere(null);
    }
}
