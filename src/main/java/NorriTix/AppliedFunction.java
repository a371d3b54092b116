package NorriTix;

/**
 * A table-valued function cross-applied to the source of a FROM clause, with the functions
 * applied after it: "FROM t CROSS APPLY f(t.a) AS x CROSS APPLY g(x.b) AS y" is a chain f -> g
 * on t. The function's alias names the rows it gives.
 */
public class AppliedFunction {
    private final FunctionCall function;
    private AppliedFunction next;

    public AppliedFunction(FunctionCall function) {
        this.function = function;
    }

    /**
     * The call, under the alias its rows are read by.
     */
    public FunctionCall getFunction() {
        return function;
    }

    /**
     * The function applied after this one, or null.
     */
    public AppliedFunction getNext() {
        return next;
    }

    /**
     * Hangs a function at the end of the chain.
     */
    public void append(AppliedFunction last) {
        AppliedFunction f = this;
        while (f.next != null) {
            f = f.next;
        }
        f.next = last;
    }

    /**
     * The name the function's rows are read by: its alias, else its name.
     */
    public String getAlias() {
        return function.hasAlias() ? function.getAlias() : function.getName();
    }

    /**
     * True for a column qualified by this function's alias or, when chain is set, by the alias of
     * a function applied after it.
     */
    public boolean holds(BaseNamedItem item, boolean chain) {
        TableRef parent = item.getParent();
        for (AppliedFunction f = this; f != null && parent != null; f = chain ? f.next : null) {
            if (StringUtils.equalsIgnoreCase(parent.getTableName(), f.getAlias())) {
                return true;
            }
        }
        return false;
    }
}
