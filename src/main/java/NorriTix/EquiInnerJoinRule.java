package NorriTix;

import java.util.List;

/**
 * Makes the inner joins of a FROM clause equi-joins: the ON condition of each keeps the parts that
 * compare two columns for equality, and its other parts move to WHERE. a JOIN b ON a.id = b.a_id
 * AND b.y > a.x becomes a JOIN b ON a.id = b.a_id WHERE b.y > a.x. A chain with a join of another
 * kind, and a join whose ON holds no such equality, stay as they are.
 */
final class EquiInnerJoinRule extends NormalizingRule {

    public EquiInnerJoinRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.EquiInnerJoin, source, errors);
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
        ColumnDefList<AbstractKeyParameter> where = new ColumnDefList<AbstractKeyParameter>();
        MinimizeCriteriaRule.split(select.getWhere(), LogicalOperator.And, where);
        int kept = where.size();
        ColumnDefList<TableRef> tables = select.getTables();
        for (int i = 0; i < tables.size(); i++) {
            tables.set(i, toEqui(tables.get(i), where));
        }
        if (where.size() > kept) {
            select.setWhere(MinimizeCriteriaRule.join(where, LogicalOperator.And));
        }
    }

    private static TableRef toEqui(TableRef chain, List<AbstractKeyParameter> where) {
        for (TableRef t = chain; t.hasJoin(); t = t.getJoin().getTable()) {
            SelectStatement join = t.getJoin();
            if (join.getJoinType() != JoinType.INNER || join.isNatural() || join.getUsing() != null) {
                return chain;
            }
        }
        TableRef done = chain.withJoin(null);
        for (TableRef t = chain; t.hasJoin(); t = t.getJoin().getTable()) {
            SelectStatement join = t.getJoin();
            ColumnDefList<AbstractKeyParameter> parts = new ColumnDefList<AbstractKeyParameter>();
            ColumnDefList<AbstractKeyParameter> keys = new ColumnDefList<AbstractKeyParameter>();
            MinimizeCriteriaRule.split(join.getCondition(), LogicalOperator.And, parts);
            for (AbstractKeyParameter part : parts) {
                if (isColumnEquality(part)) {
                    keys.add(part);
                }
            }
            Condition on = join.getCondition();
            if (keys.size() > 0 && keys.size() < parts.size()) {
                parts.removeAll(keys);
                where.addAll(parts);
                on = MinimizeCriteriaRule.join(keys, LogicalOperator.And);
            }
            done = JoinFactory.createJoin(done, join.getTable().withJoin(null), JoinType.INNER, on, null, false);
        }
        return done;
    }

    private static boolean isColumnEquality(AbstractKeyParameter part) {
        if (!(part instanceof ComparisonCondition) || ((ComparisonCondition) part).getState() != ComparisonOperator.EQUAL) {
            return false;
        }
        ComparisonCondition c = (ComparisonCondition) part;
        return isColumn(c.getLeft()) && isColumn(c.getRight());
    }

    static boolean isColumn(AbstractKeyParameter e) {
        return e instanceof AliasedExpr && ((AliasedExpr) e).getParentItem() == null;
    }
}
