package NorriTix;

import java.util.List;

/**
 * Turns the sources of a FROM clause that are written apart by commas into one chain of joins of
 * one kind: CROSS joins; NATURAL joins; COMMA joins, which are still written with commas; or
 * INNER joins, whose ON conditions the JoinCondition takes from WHERE.
 */
public class JoinNode {
    private final JoinCondition condition;
    private final JoinType type;

    /**
     * The errors of looking up the schema are kept by the condition, so errors is not used here.
     */
    public JoinNode(JoinCondition condition, List<Exception> errors, JoinType type) {
        this.condition = condition;
        this.type = type;
    }

    public void applyTo(KeyMaterial query, SchemaProvider schema) {
        if (query instanceof UnionQuery2) {
            applyTo(((UnionQuery2) query).getLeft(), schema);
            applyTo(((UnionQuery2) query).getRight(), schema);
            return;
        }
        if (!(query instanceof SelectListSource)) {
            return;
        }
        SelectListSource select = (SelectListSource) query;
        ColumnDefList<TableRef> tables = select.getTables();
        if (tables.size() < 2) {
            return;
        }
        TableRef chain = tables.get(0);
        ColumnDefList<TableRef> before = new ColumnDefList<TableRef>();
        addChain(chain, before);
        for (int i = 1; i < tables.size(); i++) {
            TableRef next = tables.get(i);
            Condition on = null;
            if (type == JoinType.INNER && condition != null) {
                on = condition.take(select, next, before, schema);
            }
            chain = JoinFactory.createJoin(chain, next, type, on, null, type == JoinType.NATURAL);
            addChain(next, before);
        }
        ColumnDefList<TableRef> joined = new ColumnDefList<TableRef>();
        joined.add(chain);
        select.setTables(joined);
    }

    private static void addChain(TableRef chain, List<TableRef> out) {
        for (TableRef t = chain; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
            out.add(t);
        }
    }
}
