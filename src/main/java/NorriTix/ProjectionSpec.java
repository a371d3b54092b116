package NorriTix;

/**
 * ProjectionSpec combines the needed projection logic for simple and complex columns.
 *
 */
public class ProjectionSpec
{
    /**
     * The kind of projection being performed
     */
    public static final int KIND_SIMPLE = 1;

    /**
     * The kind of projection being performed
     */
    public static final int KIND_COMPLEX = 2;

    /**
     * Instance variable for kind
     */
    private final int kind;

    /**
     * Instance variable for columns
     */
    private final ColumnDefList<BaseNamedItem> columns;

    /**
     * Creates a new instance of ProjectionSpec
     *
     * @param kind  the kind of projection
     */
    public ProjectionSpec (int kind)
    {
        // Starts with an empty list created here.
        this (kind, new ColumnDefList<BaseNamedItem>());
    }

    /**
     * Creates a new instance of ProjectionSpec
     *
     * @param kind  the kind of projection
     * @param columns   the column def list
     */
    public ProjectionSpec (int kind, ColumnDefList<BaseNamedItem> columns)
    {
        this.kind = kind;
        // Stored as given, not copied, so later changes by the caller show through getColumns().
        this.columns = columns;
    }

    /**
     * Returns the kind of projection
     *
     * @return the kind
     */
    public int getKind ()
    {
        return kind;
    }

    /**
     * Returns the list of columns
     *
     * @return the columns
     */
    public ColumnDefList<BaseNamedItem> getColumns ()
    {
        // Returns the list held by this spec, not a copy.
        return columns;
    }

}
