package NorriTix;

/**
 * A table function as a part of a query node: its name and the node it hangs on, the type of the
 * values it gives (type name, precision, maximum length) and the reader of its rows, opened in the
 * environment the query runs in.
 */
public abstract class BaseTableFunction implements QueryNode {
    protected final String name;
    protected final QueryNode parent;

    protected BaseTableFunction(String name, QueryNode parent) {
        this.name = name;
        this.parent = parent;
    }

    /**
     * The reader of the function's rows in the environment.
     */
    protected abstract TableReader openReader(ExecutionEnvironment env) throws Exception;

    public abstract String getTypeName();

    public abstract int getPrecision();

    public abstract int getMaxLength();
}
