package NorriTix;

import java.util.List;

/**
 * Builds and takes apart chains of joined sources.
 */
public final class JoinFactory {
    private JoinFactory() {
    }

    /**
     * The chain from, with table joined at its end.
     */
    public static TableRef createJoin(TableRef from, TableRef table, JoinType type, Condition condition,
            ColumnDefList<String> using, boolean natural) {
        if (!from.hasJoin()) {
            return from.withJoin(new SelectStatement(type, table, condition, using, natural));
        }
        SelectStatement join = from.getJoin();
        return from.withJoin(new SelectStatement(join.getJoinType(),
                createJoin(join.getTable(), table, type, condition, using, natural), join.getCondition(), join.getUsing(),
                join.isNatural()));
    }

    /**
     * Adds the joins of the chain from table, in order.
     */
    public static void collectJoins(List joins, TableRef table) {
        for (TableRef t = table; t.hasJoin(); t = t.getJoin().getTable()) {
            joins.add(t.getJoin());
        }
    }
}
