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
     * Starts a transaction: what the statements change stays in it until commit or rollback.
     */
    default void beginTransaction() throws Exception {
        setAutoCommit(false);
    }

    default boolean isReadOnly() throws Exception {
        return false;
    }

    /**
     * With true, the connection is only read; one that cannot be held to it ignores it.
     */
    default void setReadOnly(boolean readOnly) throws Exception {
    }

    /**
     * The isolation level of the transactions (java.sql.Connection's TRANSACTION_*): none for a
     * connection without transactions, which ignores a level set.
     */
    default int getTransactionIsolation() throws Exception {
        return java.sql.Connection.TRANSACTION_NONE;
    }

    default void setTransactionIsolation(int level) throws Exception {
    }

    /**
     * Forgets the warnings the connection reported; one that reports none does nothing.
     */
    default void clearWarnings() throws Exception {
    }

    /**
     * The connection this one works through; one that works through no other gives itself.
     */
    default DbConnection getBaseConnection() throws Exception {
        return this;
    }

    /**
     * A statement as prepare gives it.
     */
    default StatementHandle prepareStatement(SequencedItem item) throws Exception {
        return prepare(item);
    }

    /**
     * The columns of the rows the statement gives, where the connection knows them before it
     * runs; null where it does not.
     */
    default java.sql.ResultSetMetaData getResultMetadata(StatementHandle statement) throws Exception {
        return null;
    }

    /**
     * Runs a statement prepareStatement gave, as execute does.
     */
    default ExecutionOptions executeStatement(StatementHandle statement, ParameterList parameters, int options)
            throws Exception {
        return execute((SequencedSource) statement, parameters, options);
    }

    default void closeStatement(StatementHandle statement) throws Exception {
        statement.close();
    }

    /**
     * The catalogs and, of a catalog, the schemas; none for a connection that has no such levels.
     */
    default NamedValues[] getCatalogs() throws Exception {
        return new NamedValues[0];
    }

    default NamedValues[] getSchemas(String catalog) throws Exception {
        return new NamedValues[0];
    }

    /**
     * The parameters of the procedure: its columns (getProcedureColumns).
     */
    default ProcedureColumn[] getProcedureParameters(String catalog, String schema, String procedure)
            throws Exception {
        return getProcedureColumns(catalog, schema, procedure);
    }

    /**
     * The indexes of the table (of the kind given) and the foreign keys it holds; none for a
     * connection that keeps no indexes or keys.
     */
    default ProcedureColumnInfo[] getIndexInfo(String catalog, String schema, String table, int type) throws Exception {
        return new ProcedureColumnInfo[0];
    }

    default PrivilegeInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
        return new PrivilegeInfo[0];
    }

    /**
     * Writes the schema file of the table as GenerateSchemaFiles says (OnUse, as it is read;
     * OnStart, for every table, before the first statement); a connection that writes none does
     * nothing. generateSchemaOnUse gives the columns found.
     */
    default ColumnInfo[] generateSchemaOnUse(String catalog, String schema, String table) throws Exception {
        return new ColumnInfo[0];
    }

    default void generateSchemaOnStart() throws Exception {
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
