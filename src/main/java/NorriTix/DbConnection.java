package NorriTix;

/**
 * A connection statements are prepared and run on.
 */
public interface DbConnection {
    /**
     * The statement of the item, ready to run.
     */
    SequencedSource prepare(SequencedItem item) throws Exception;

    /**
     * Runs the statement with the parameters; options are the fetch options.
     */
    ExecutionOptions execute(SequencedSource statement, ParameterList parameters, int options) throws Exception;

    /**
     * Runs the statement with the parameters it was prepared with, giving at most pageSize rows at
     * a time where pageSize is above 0.
     */
    ExecutionOptions executeQuery(SequencedSource statement, int fetchOptions, int pageSize) throws Exception;

    /**
     * The columns of the table (catalog and schema null for any).
     */
    ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
