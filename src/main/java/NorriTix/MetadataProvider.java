/*
 * Declares a metadata store with a getter and a setter for each kind: catalogs, schemas per
 * catalog, columns, and per-table primary keys, indexes, foreign keys and procedures. Each setter
 * takes key arguments followed by the array to store. getColumns filters by a table pattern and
 * column patterns, while setColumns is keyed by a table and column names. Every method may throw
 * any Exception.
 */
package NorriTix;

public interface MetadataProvider {
    NamedValues[] getCatalogs() throws Exception;

    NamedValues[] getSchemas(String catalog) throws Exception;

    ItemKey[] getColumns(String catalog, String schema,
                             String tablePattern, String[] columnPattern) throws Exception;

    ProcedureInfo[] getPrimaryKeys(String catalog, String schema,
                                    String table) throws Exception;

    ColumnInfo[] getIndexes(String catalog, String schema,
                               String table) throws Exception;

    ProcedureColumn[] getForeignKeys(String catalog, String schema,
                                    String table) throws Exception;

    PrivilegeInfo[] getProcedures(String catalog, String schema,
                                  String procNamePattern) throws Exception;

    void setCatalogs(NamedValues[] catalogs) throws Exception;

    void setSchemas(String catalog, NamedValues[] schemas) throws Exception;

    void setColumns(String catalog, String schema, String table,
                     String[] columnName, ItemKey[] schemaTables) throws Exception;

    void setPrimaryKeys(String catalog, String schema,
                         String table, ProcedureInfo[] pks) throws Exception;

    void setIndexes(String catalog, String schema, String table,
                     ColumnInfo[] indexes) throws Exception;

    void setForeignKeys(String catalog, String schema, String table,
                         ProcedureColumn[] fks) throws Exception;

    /**
     * Unlike getProcedures, which filters by a procedure-name pattern, this setter is keyed by a
     * table name.
     */
    void setProcedures(String catalog, String schema, String table,
                         PrivilegeInfo[] procs) throws Exception;
}
