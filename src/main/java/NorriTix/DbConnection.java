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
     * Whether the connection is open; one that is always open gives true.
     */
    default boolean isOpen() throws Exception {
        return true;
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
     * Starts a transaction, as begin does.
     */
    default void beginTransaction() throws Exception {
        begin();
    }

    /**
     * Runs the statements waiting in the batch, as flush does; clearBatch drops them, as reset
     * does.
     */
    default void executeBatch() throws Exception {
        flush();
    }

    default void clearBatch() throws Exception {
        reset();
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
     * The holdability of the result sets (java.sql.ResultSet's HOLD_CURSORS_OVER_COMMIT or
     * CLOSE_CURSORS_AT_COMMIT); 0 for a connection that has none.
     */
    default int getHoldability() throws Exception {
        return 0;
    }

    /**
     * Forgets the warnings the connection reported; one that reports none does nothing.
     */
    default void clearWarnings() throws Exception {
    }

    /**
     * The connection this one works through (getWrapped); one that wraps none gives itself.
     */
    default DbConnection getBaseConnection() throws Exception {
        DbConnection wrapped = getWrapped();
        return wrapped == null ? this : wrapped;
    }

    /**
     * The statement calls under the names a schema-generating connection (AbstractSchemaGenerator)
     * gives them: getStatement, getResultSet, getBatch and cancel.
     */
    default StatementHandle prepareStatement(SequencedItem item) throws Exception {
        return getStatement(item);
    }

    default java.sql.ResultSetMetaData getResultMetadata(StatementHandle statement) throws Exception {
        return getResultSet(statement);
    }

    default ExecutionOptions executeStatement(StatementHandle statement, ParameterList parameters, int options)
            throws Exception {
        return getBatch(statement, parameters, options);
    }

    default void closeStatement(StatementHandle statement) throws Exception {
        cancel(statement);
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
     * The indexes of the table, as getStatistics gives them.
     */
    default ProcedureColumnInfo[] getIndexInfo(String catalog, String schema, String table, int type) throws Exception {
        return getStatistics(catalog, schema, table, type);
    }

    /**
     * The privileges on the table; none for a connection that keeps none.
     */
    default ProcedureInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception {
        return new ProcedureInfo[0];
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

    /*
     * The calls a delegating connection (AbstractDelegatingStorage) hands on, under the names it
     * gives them. Its statement calls are prepare and execute, and its listing of tables by type
     * is getTables; a connection of the engine has no cursor, batch, fetch size, key or index
     * listing of its own, so by default those do nothing and list nothing.
     */

    /**
     * The connection this one hands its calls to; null for one that wraps none.
     */
    default DbConnection getWrapped() throws Exception {
        return null;
    }

    default int getPosition() throws Exception {
        return 0;
    }

    default boolean isEndOfData() throws Exception {
        return false;
    }

    default NamedValues[] getColumns() throws Exception {
        return new NamedValues[0];
    }

    default NamedValues[] getTables(String catalog) throws Exception {
        return new NamedValues[0];
    }

    default TableInfo[] getProcedures(String catalog, String schema, String table, String[] types) throws Exception {
        return getTables(catalog, schema, table, types);
    }

    default ColumnInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        return new ColumnInfo[0];
    }

    default ProcedureInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return new ProcedureInfo[0];
    }

    default ProcedureColumnInfo[] getStatistics(String catalog, String schema, String table, int options) throws Exception {
        return new ProcedureColumnInfo[0];
    }

    default PrivilegeInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
        return new PrivilegeInfo[0];
    }

    default ProcedureColumn[] getExportedKeys(String catalog, String schema, String table) throws Exception {
        return new ProcedureColumn[0];
    }

    default ProcedureInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception {
        return new ProcedureInfo[0];
    }

    default StatementHandle getStatement(SequencedItem item) throws Exception {
        return prepare(item);
    }

    /**
     * The description of the statement's result columns; null, as they are known only once it
     * runs.
     */
    default java.sql.ResultSetMetaData getResultSet(StatementHandle statement) throws Exception {
        return null;
    }

    default ExecutionOptions getBatch(StatementHandle statement, ParameterList parameters, int options) throws Exception {
        return execute((SequencedSource) statement, parameters, options);
    }

    /**
     * Starts a transaction: what the statements change waits for commit or rollback.
     */
    default void begin() throws Exception {
        setAutoCommit(false);
    }

    default void flush() throws Exception {
    }

    default void reset() throws Exception {
    }

    /**
     * Lets go of the connection, as close does.
     */
    default void release() throws Exception {
        close();
    }

    default void setFetchSize(int size) throws Exception {
    }

    /**
     * Stops the statement, letting go of what it holds.
     */
    default void cancel(StatementHandle statement) throws Exception {
        statement.close();
    }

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
