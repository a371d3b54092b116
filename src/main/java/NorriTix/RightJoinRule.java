package NorriTix;

import java.util.List;

/**
 * Turns right joins into left joins: a RIGHT JOIN b ON c becomes b LEFT JOIN a ON c, the sources
 * before b put in parentheses when there are more than one.
 */
final class RightJoinRule extends NormalizingRule {

    public RightJoinRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.RightJoin, source, errors);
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
        ColumnDefList<TableRef> tables = ((SelectListSource) node).getTables();
        for (int i = 0; i < tables.size(); i++) {
            tables.set(i, toLeft(tables.get(i)));
        }
    }

    private static TableRef toLeft(TableRef chain) {
        TableRef done = chain.withJoin(null);
        for (TableRef t = chain; t.hasJoin(); t = t.getJoin().getTable()) {
            SelectStatement join = t.getJoin();
            TableRef right = join.getTable().withJoin(null);
            if (join.getJoinType() == JoinType.RIGHT) {
                TableRef left = done.hasJoin() ? new TableRef(null, null, null, null, null, done, null, null, null) : done;
                done = right.withJoin(new SelectStatement(JoinType.LEFT, left, join.getCondition(), join.getUsing(), join.isNatural()));
            } else {
                done = JoinFactory.createJoin(done, right, join.getJoinType(), join.getCondition(), join.getUsing(), join.isNatural());
            }
        }
        return done;
    }
}
