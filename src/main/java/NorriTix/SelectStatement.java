package NorriTix;

/**
 * One join of a FROM clause: its kind, the source joined, the ON condition and the USING columns.
 * natural is set for NATURAL joins.
 */
public class SelectStatement {
    private final JoinType joinType;
    private final TableRef table;
    private Condition condition;
    private final ColumnDefList<String> using;
    private final boolean natural;

    public SelectStatement(JoinType joinType, TableRef table, Condition condition, ColumnDefList<String> using,
            boolean natural) {
        this.joinType = joinType;
        this.table = table;
        this.condition = condition;
        this.using = using;
        this.natural = natural;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public TableRef getTable() {
        return table;
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * ANDs the condition to the ON condition, or makes it the ON condition where there is none.
     */
    public void addCondition(Condition c) {
        condition = condition == null ? c : new CompositeCondition(condition, LogicalOperator.And, c);
    }

    public ColumnDefList<String> getUsing() {
        return using;
    }

    public boolean isNatural() {
        return natural;
    }
}
