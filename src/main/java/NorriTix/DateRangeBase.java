package NorriTix;

/**
 * A date macro, such as LAST_90_DAYS or NEXT_N_DAYS(n): a name that stands for the days from a
 * start (included) to an end (not included). A comparison of a column with a macro becomes a
 * comparison with those dates.
 */
abstract class DateRangeBase {
    protected final DateContext context;

    /**
     * The n of a macro that takes one, such as NEXT_N_DAYS(n).
     */
    protected int days;

    protected DateRangeBase(DateContext context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract ColumnRef getStartDate();

    public abstract ColumnRef getEndDate();

    /**
     * column = macro holds between the start and the end; &lt;&gt; outside them; &lt; before
     * the start, &lt;= before the end, &gt; from the end on, &gt;= from the start on. Other
     * comparisons give null.
     */
    public Condition toCondition(AbstractKeyParameter column, ComparisonOperator op) {
        switch (op) {
            case EQUAL:
                return new CompositeCondition(new ComparisonCondition(column, ComparisonOperator.BIGGER_EQUAL, getStartDate()),
                        LogicalOperator.And,
                        new ComparisonCondition((AbstractKeyParameter) column.clone(), ComparisonOperator.SMALLER, getEndDate()));
            case NOT_EQUAL:
                return new CompositeCondition(new ComparisonCondition(column, ComparisonOperator.SMALLER, getStartDate()),
                        LogicalOperator.Or,
                        new ComparisonCondition((AbstractKeyParameter) column.clone(), ComparisonOperator.BIGGER_EQUAL, getEndDate()));
            case SMALLER:
                return new ComparisonCondition(column, ComparisonOperator.SMALLER, getStartDate());
            case SMALLER_EQUAL:
                return new ComparisonCondition(column, ComparisonOperator.SMALLER, getEndDate());
            case BIGGER:
                return new ComparisonCondition(column, ComparisonOperator.BIGGER_EQUAL, getEndDate());
            case BIGGER_EQUAL:
                return new ComparisonCondition(column, ComparisonOperator.BIGGER_EQUAL, getStartDate());
            default:
                return null;
        }
    }
}
