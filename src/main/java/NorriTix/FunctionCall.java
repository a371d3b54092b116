package NorriTix;

/**
 * A function call, with the alias it is selected under when it has one. CASE is a call too: its
 * first argument is the operand or null, then come the WHEN and THEN pairs, then the ELSE value
 * when there is one.
 */
public class FunctionCall extends BaseNamedItem {
    private final ColumnDefList arguments;
    private final boolean distinct;
    private final Condition filter;

    public FunctionCall(String name, ColumnDefList arguments) {
        this(name, null, arguments, false, null);
    }

    public FunctionCall(String name, String alias, ColumnDefList arguments) {
        this(name, alias, arguments, false, null);
    }

    /**
     * distinct is set for an aggregate over distinct values, and filter holds the condition of a
     * FILTER (WHERE ...) clause.
     */
    public FunctionCall(String name, String alias, ColumnDefList arguments, boolean distinct, Condition filter) {
        super(name, alias);
        this.arguments = arguments == null ? new ColumnDefList() : arguments;
        this.distinct = distinct;
        this.filter = filter;
    }

    public ColumnDefList getArguments() {
        return arguments;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public Condition getFilter() {
        return filter;
    }

    /**
     * True for a call in its plain form: without DISTINCT and without a FILTER clause.
     */
    public boolean isStandard() {
        return !distinct && filter == null;
    }

    /**
     * True for the call's alias, in any case.
     */
    @Override
    public boolean matches(String targetName) {
        return hasAlias() && StringUtils.equalsIgnoreCase(getAlias(), targetName);
    }

    @Override
    public Object clone() {
        ColumnDefList args = new ColumnDefList();
        for (Object arg : arguments) {
            args.add(arg == null ? null : ((AbstractKeyParameter) arg).clone());
        }
        FunctionCall copy = new FunctionCall(getName(), getAlias(), args, distinct,
                filter == null ? null : (Condition) filter.clone());
        copy.copyFrom(this);
        return copy;
    }
}
