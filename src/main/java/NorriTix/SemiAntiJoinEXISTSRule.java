package NorriTix;

import java.util.List;

/**
 * Turns the tests EXISTS (SELECT ... FROM b WHERE c) that WHERE joins by AND into semi joins on c,
 * and NOT EXISTS into anti joins, hung on the end of the FROM chain: SELECT x FROM a WHERE EXISTS
 * (SELECT 1 FROM b WHERE b.a_id = a.id) becomes SELECT x FROM a LEFT SEMI JOIN b ON b.a_id = a.id.
 * A test stays where the tree cannot hold it as a join (see SemiAntiJoinINRule.source and canJoin),
 * where the subquery has no WHERE or selects more than columns and values, and where a column
 * written without its table is not one of the subquery's table.
 */
final class SemiAntiJoinEXISTSRule extends NormalizingRule {
    public SemiAntiJoinEXISTSRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.SemiAntiJoinEXISTS, source, errors);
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
        ColumnDefList<AbstractKeyParameter> parts = new ColumnDefList<AbstractKeyParameter>();
        ColumnDefList<AbstractKeyParameter> kept = new ColumnDefList<AbstractKeyParameter>();
        MinimizeCriteriaRule.split(select.getWhere(), LogicalOperator.And, parts);
        try {
            for (AbstractKeyParameter part : parts) {
                boolean not = part instanceof NotCondition && ((NotCondition) part).getOperand() instanceof SourceHolder;
                AbstractKeyParameter test = not ? ((NotCondition) part).getOperand() : part;
                if (!(test instanceof SourceHolder && toJoin(select, ((SourceHolder) test).getSource(), not))) {
                    kept.add(part);
                }
            }
        } catch (Exception e) {
            errors.add(e);
            return;
        }
        if (kept.size() < parts.size()) {
            select.setWhere(MinimizeCriteriaRule.join(kept, LogicalOperator.And));
        }
    }

    private boolean toJoin(SelectListSource select, KeyMaterial query, boolean anti) throws Exception {
        TableRef inner = SemiAntiJoinINRule.source(query);
        if (inner == null || query.getCriteria() == null || !SemiAntiJoinINRule.canJoin(select, inner)) {
            return false;
        }
        for (Object item : query.getColumns()) {
            if (!(item instanceof StarColumn || item instanceof NamedExpression || EquiInnerJoinRule.isColumn((AbstractKeyParameter) item))) {
                return false;
            }
        }
        Condition on = (Condition) SemiAntiJoinINRule.qualify(query.getCriteria(), inner, inner.getAlias(), source);
        if (on == null) {
            return false;
        }
        select.setFrom(JoinFactory.createJoin(select.getFrom(), inner, anti ? JoinType.LEFT_ANTI : JoinType.LEFT_SEMI, on, null, false));
        return true;
    }
}
