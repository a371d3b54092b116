package NorriTix;

/**
 * Table function whose type name is unspecified and whose precision and
 * maximum length are unlimited.
 *
 *
 */
public abstract class UnlimitedTableFunction
    extends BaseTableFunction
    implements ConnectionState
{
    /**
     * Creates a new instance of a table function part with the
     * specified name and parent item.
     *
     */
    protected UnlimitedTableFunction(String name, QueryNode parent)
    { super(name, parent); }

    //------------------------------------------------------------------------
    // Abstract Method Declared
    //------------------------------------------------------------------------

    /**
     * Creates and returns the reader for the given environment.
     *
     */
    protected abstract TableReader createReader(ExecutionEnvironment env)
        throws Exception;

    //------------------------------------------------------------------------
    // BaseTableFunction methods
    //------------------------------------------------------------------------

    @Override
    protected TableReader openReader(ExecutionEnvironment env)
        throws Exception
    {
        // implement derived class method
        return createReader(env);
    }

    /**
     * Returns NULL for the type name.
     */
    @Override
    public String getTypeName()
    { return null; }

    /**
     * Integer.MAX_VALUE stands for unlimited precision. Code that adds to it overflows to a
     * negative int, so comparisons must not add to it.
     */
    @Override
    public int getPrecision()
    { return java.lang.Integer.MAX_VALUE; }

    /**
     * Integer.MAX_VALUE stands for unlimited length, with the same overflow caution when sizes are
     * summed or offset.
     */
    @Override
    public int getMaxLength()
    { return java.lang.Integer.MAX_VALUE; }

    //------------------------------------------------------------------------
    // QueryNode methods
    //------------------------------------------------------------------------

    /**
     * Returns this part as the only part.
     */
    @Override
    public QueryNode[] getParts()
    { return new QueryNode[] {this}; }
}
