package NorriTix;

/**
 * A connection statements are prepared and run on.
 */
public interface DbConnection {
    /**
     * Opens the connection; one that is always open does nothing.
     */
    default void open() throws Exception {
    }

    /**
     * Lets go of the connection; one that holds nothing does nothing.
     */
    default void close() throws Exception {
    }

    /**
     * With false, what the statements change stays in a transaction until commit or rollback; a
     * connection without transactions ignores it.
     */
    default void setAutoCommit(boolean autoCommit) throws Exception {
    }

    default void commit() throws Exception {
    }

    default void rollback() throws Exception {
    }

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

    /**
     * The tables of the catalog, schema and table given (null for any) whose type is one of
     * types (null for any).
     */
    ItemKey[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    /**
     * The procedures of the catalog and schema given (null for any), of the name given (null for
     * any).
     */
    ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    /**
     * The parameters and result columns of the procedure (null for those of all).
     */
    ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;
}
