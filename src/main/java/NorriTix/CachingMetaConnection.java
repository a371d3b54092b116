/*
 * Wraps a DbConnection and adds a cache for table, column, procedure and procedure-parameter
 * metadata, kept as tables in a separate store obtained through connection.open(false).
 * Connection, transaction and statement calls are passed to the delegate when one is set; without
 * one they do nothing or return a default. Each metadata lookup builds a case-insensitive filter,
 * reads the matching cache table, and on a miss asks the delegate, writes the result into the
 * cache table (creating it when absent) and returns it. Cache table names and filter text follow
 * the store's upper or lower case identifier options. A cache table that fails to be read or
 * written is dropped, so the next lookup misses and refills it.
 */
package NorriTix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CachingMetaConnection
    implements DbConnection
{
    /**
     * Source of the cache store (through open) and of the identifier-case options and metadata
     * options; each metadata method reads it.
     */
    private ConnectionProperties connection;
    /**
     * Receives all non-metadata calls and cache misses; may be null, in which case the
     * pass-through methods fall back to defaults.
     */
    private DbConnection delegate;
    /**
     * Set only by the two-argument constructor; setSession does not update it, and all logging is
     * skipped while it is null.
     */
    private MetaLogger logger;

    /**
     * The logger is taken from the properties at construction, or left null when no properties are
     * given.
     */
    public CachingMetaConnection(ConnectionProperties connection, DbConnection delegate)
    {
        this.connection = connection;
        this.logger = (connection == null) ? null : this.connection.getLogger();
        this.delegate = delegate;
    }

    /**
     * Leaves connection and logger null, so setSession has to be called before any metadata or
     * cache method, since those dereference connection.
     */
    public CachingMetaConnection(DbConnection delegate)
    {
        this.delegate = delegate;
    }

    public void setSession(ConnectionProperties connection)
    {
        this.connection = connection;
    }

    @Override
    public boolean isOpen() throws Exception
    {
        // Without a delegate the connection always reports itself as open.
        if (delegate != null)
            return delegate.isOpen();

        return true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        if (delegate != null)
            delegate.setAutoCommit(autoCommit);
    }

    @Override
    public void commit() throws Exception
    {
        if (delegate != null)
            delegate.commit();
    }

    @Override
    public void rollback() throws Exception
    {
        if (delegate != null)
            delegate.rollback();
    }

    @Override
    public void close() throws Exception
    {
        if (delegate != null)
            delegate.close();
    }

    @Override
    public void closeStatement(StatementHandle astatement) throws Exception
    {
        if (delegate != null)
            delegate.closeStatement(astatement);
    }

    @Override
    public int getHoldability() throws Exception
    {
        // Without a delegate the holdability reported is 0.
        if (delegate != null)
            return delegate.getHoldability();
        
        return 0;
    }

    @Override
    public void setFetchSize(int fetchSize) throws Exception
    {
        if (delegate != null)
            delegate.setFetchSize(fetchSize);
    }

    /**
     * Not passed to the delegate; the call has no effect.
     */
    @Override
    public void clearWarnings() throws Exception
    {
    }

    public void invalidateTableCache(final String recCacheName, final String catalogName, final String schemaName, final String objName)
    {
        DbConnection dbCache = null;
        try
        {
            dbCache = connection.open(false);
        }
        catch (Exception e)
        {
        }

        if (dbCache == null)
            return;

        ParameterList plist = new ParameterList();
        StringBuilder where = new StringBuilder();

        appendEqualsClause(where, plist, "catalogname", catalogName);
        appendEqualsClause(where, plist, "schemaname", schemaName);
        appendEqualsClause(where, plist, "tablename", objName);

        deleteCachedRows(dbCache, recCacheName, where.toString(), plist);
    }

    @Override
    public NamedValues[] getCatalogs() throws Exception
    {
        if (delegate != null)
            return delegate.getCatalogs();
        
        return new NamedValues[0];
    }

    @Override
    public NamedValues[] getSchemas(String catalog) throws Exception
    {
        if (delegate != null)
            return delegate.getSchemas(catalog);
        
        return new NamedValues[0];
    }


    @Override
    public ItemKey[] getTables(final String catalogName, final String schemaName, final String tableName, String[] types)
                                                                                                                                                          throws Exception
    {

        return getTables(catalogName, schemaName, tableName, types, false);

    }

    /**
     * On the first pass a cache hit returns at once; a miss fetches every type for the name
     * filters from the delegate, stores them, and calls itself with secondTry true to apply the
     * type filter against the fresh rows. A hit needs at least one matching row, because
     * readTables turns zero rows into null.
     */
    private ItemKey[] getTables(final String catalogName, final String schemaName, final String tableName, String[] types,
                                boolean secondTry)
                                                         throws Exception
    {

        // Rows are selected by catalog, schema, table name and table type.
        DbConnection astore = connection.open(false);
        ItemKey[] tables = null;
        TableRecordReader reader = new TableRecordReader();
        String recCacheName = "sys_tables";
        ParameterList plist = new ParameterList();
        StringBuilder filter = new StringBuilder();
        appendEqualsClause(filter, plist, "catalogname", catalogName);
        appendEqualsClause(filter, plist, "schemaname", schemaName);
        appendEqualsClause(filter, plist, "tablename", tableName);
        appendInClause(filter, plist, "tabletype", types);
        ExecutionOptions rdrRowStore = fetchCachedRows(astore, recCacheName, filter.toString(), plist);
        if (rdrRowStore != null)
        {
            try
            {
                tables = readTables(rdrRowStore, reader);
            }
            finally
            {
                rdrRowStore.close();
            }
        }

        // The second pass never goes back to the delegate, and turns a miss into an empty array
        // instead of null.
        if (secondTry)
            return tables == null ? new ItemKey[0] : tables;

        if (tables == null)
        {
            // Types are passed as null so the cache holds every table type for these names, and
            // later calls with other type lists can be answered from the same rows.
            tables = delegate.getTables(catalogName, schemaName, tableName
            , null);
            // If the delegate returns no tables, rebuildCache writes nothing and the empty,
            // unfiltered array is returned.
            rebuildCache(astore, recCacheName, reader, tables);
            // Read the freshly cached rows again so the type filter is applied.
            if (tables.length > 0)
                tables = getTables(catalogName, schemaName, tableName, types, true);

        }
        return tables;
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
    {

        // Same cache-or-delegate flow as getTables, against the sys_tablecolumns table, in a
        // single pass with no type filter.
        DbConnection astore = connection.open(false);
        ColumnInfo[] columns = null;
        ColumnRecordReader reader = new ColumnRecordReader();
        String recCacheName = "sys_tablecolumns";
        ParameterList plist = new ParameterList();
        StringBuilder filter = new StringBuilder();
        appendEqualsClause(filter, plist, "catalogname", catalog);
        appendEqualsClause(filter, plist, "schemaname", schema);
        appendEqualsClause(filter, plist, "tablename", table);
        ExecutionOptions rdrRowStore = fetchCachedRows(astore, recCacheName, filter.toString(), plist);
        if (rdrRowStore != null)
        {
            try
            {
                columns = readColumns(rdrRowStore, reader);
            }
            finally
            {
                rdrRowStore.close();
            }
        }
        if (columns == null)
        {
            // With full column metadata enabled, all columns are cached at once and the requested ones are returned.
            if (StringUtils.indexOfIgnoreCase((String[])connection.getOption(MetadataOption.QueryFullMetadata), "Columns")
                                                                                                  > -1)
            {
                // The delegate is asked for every column in every table; rebuildColumnCache stores
                // all of them and returns only those matching catalog, schema and table.
                columns = rebuildColumnCache(astore, reader, delegate.getColumns(null, null, null), catalog, schema,
                                             table);
            }
            else
            {
                // Without the full-metadata option only the requested table's columns are fetched
                // and cached.
                columns = delegate.getColumns(catalog, schema, table);
                rebuildCache(astore, recCacheName, reader, columns);
            }
        }
        return columns;
    }

    @Override
    public ProcedureInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception
    {
        // Not served by this wrapper or the delegate; returns null.
        return null;
    }

    @Override
    public ProcedureColumnInfo[] getIndexInfo(String catalog, String schema, String table, int type) throws Exception
    {
        // Not served by this wrapper or the delegate; returns null.
        return null;
    }

    @Override
    public ProcedureInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception
    {
        // Not served by this wrapper or the delegate; always an empty array.
        return new ProcedureInfo[0];
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception
    {

        // Cache-or-delegate lookup against sys_sps; the schema and procedure name arguments are
        // compared to cached rows by lowered equality, not as patterns.
        DbConnection astore = connection.open(false);
        ProcedureInfo[] sps = null;
        ProcedureRecordReader reader = new ProcedureRecordReader();
        String recCacheName = "sys_sps";
        ParameterList plist = new ParameterList();
        StringBuilder filter = new StringBuilder();
        appendEqualsClause(filter, plist, "catalogname", catalog);
        appendEqualsClause(filter, plist, "schemaname", schemaPattern);
        appendEqualsClause(filter, plist, "procedurename", procedureNamePattern);
        ExecutionOptions rdrRowStore = fetchCachedRows(astore, recCacheName, filter.toString(), plist);
        if (rdrRowStore != null)
        {
            try
            {
                sps = readProcedures(rdrRowStore, reader);
            }
            finally
            {
                rdrRowStore.close();
            }
        }
        if (sps == null)
        {
            sps = delegate.getProcedures(catalog, schemaPattern, procedureNamePattern);
            rebuildCache(astore, recCacheName, reader, sps);
        }
        return sps;
    }

    @Override
    public ProcedureColumn[] getProcedureColumns(String catalog, String schemaPattern, String procedureName) throws Exception
    {

        // Cache-or-delegate lookup against sys_spparams; the cache read filters on procedure name
        // alone, while catalog and schema are used only in the delegate call on a miss.
        DbConnection astore = connection.open(false);
        ProcedureColumn[] params = null;
        ProcedureColumnsSchema reader = new ProcedureColumnsSchema();
        String recCacheName = "sys_spparams";
        ParameterList plist = new ParameterList();
        StringBuilder filter = new StringBuilder();
        appendEqualsClause(filter, plist, "procedurename", procedureName);
        ExecutionOptions rdrRowStore = fetchCachedRows(astore, recCacheName, filter.toString(), plist);
        if (rdrRowStore != null)
        {
            try
            {
                params = readProcedureParams(rdrRowStore, reader);
            }
            finally
            {
                rdrRowStore.close();
            }
        }
        if (params == null)
        {
            params = delegate.getProcedureColumns(catalog, schemaPattern, procedureName);
            rebuildCache(astore, recCacheName, reader, params);
        }
        return params;
    }

    @Override
    public SequencedSource prepare(SequencedItem stmt) throws Exception
    {

        // Statement preparation and execution are never cached; without a delegate these return
        // null.
        if (delegate != null)
            return delegate.prepare(stmt);

        return null;
    }

    @Override
    public java.sql.ResultSetMetaData getResultMetadata(StatementHandle stmt) throws Exception
    {

        if (delegate != null)
            return delegate.getResultMetadata(stmt);

        return null;
    }

    @Override
    public ExecutionOptions execute(SequencedSource stmt, ParameterList plist, int maxRows)
                                                                                                                    throws Exception
    {

        if (delegate != null)
            return delegate.execute(stmt, plist, maxRows);

        return null;
    }

    @Override
    public void beginTransaction() throws Exception
    {
        if (delegate != null)
            delegate.beginTransaction();
    }

    @Override
    public void clearBatch() throws Exception
    {
        if (delegate != null)
            delegate.clearBatch();
    }

    @Override
    public void executeBatch() throws Exception
    {
        if (delegate != null)
            delegate.executeBatch();
    }

    @Override
    public DbConnection getWrapped() throws Exception
    {
        // Returns the delegate as is, which may be null.
        return delegate;
    }

    @Override
    public ExecutionOptions executeQuery(SequencedSource stmt, int fetchOptions, int pageSize) throws Exception
    {
        if (delegate != null)
            return delegate.executeQuery(stmt, fetchOptions, pageSize);

        return null;
    }

    /**
     * Drops all four cache tables so every later metadata lookup misses and refills from the
     * delegate. The upper case option wins when both case options are set, the same precedence the
     * readers and writers use.
     */
    public void clearMetadataCache() throws Exception
    {
        DbConnection astore = connection.open(false);
        // These names get the same upper or lower case conversion applied elsewhere.
        String[] tableNames = new String[]{"sys_tables", "sys_tablecolumns", "sys_sps", "sys_spparams"};

        for (String tblName : tableNames)
        {
            if (connection.getBoolean("storesuppercaseidentifiers", false))
                tblName = tblName.toUpperCase();
            else if (connection.getBoolean("storeslowercaseidentifiers", false))
                tblName = tblName.toLowerCase();
            TableCacheUtil.dropTable(astore, new TableRef(null, null, tblName));
        }
    }

    /**
     * Returns an open reader over the matching cache rows, or null when the name is empty, the
     * store is null, the table is absent or the select throws. The caller has to close a non-null
     * reader.
     */
    private ExecutionOptions fetchCachedRows(DbConnection astore, String recCacheName, String filter, ParameterList plist)
    {
        if (recCacheName == null || recCacheName.length() == 0 || astore == null)
            return null;

        if (filter == null)
            filter = "";

        // The case conversion applies to the whole filter text, including column names and
        // placeholders; the parameter values in plist are not changed and stay in lower case.
        if (connection.getBoolean("storesuppercaseidentifiers", false))
        {
            recCacheName = recCacheName.toUpperCase();
            filter = filter.toUpperCase();
        }
        else if (connection.getBoolean("storeslowercaseidentifiers", false))
        {
            recCacheName = recCacheName.toLowerCase();
            filter = filter.toLowerCase();
        }

        TableRef cache = new TableRef(null, null, recCacheName);

        try
        {
            if (TableCacheUtil.tableExists(astore, cache))
                return TableCacheUtil.selectRows(connection, astore, cache, filter, plist);
        }
        catch (Exception e)
        {
            try
            {
                // A cache table that cannot be read is dropped.
                TableCacheUtil.dropTable(astore, cache);
            }
            catch (Exception e1)
            {
                //Ignore
            }
        }

        return null;
    }

    /**
     * Runs "DELETE FROM <cache>" with the filter as its WHERE clause, after the same name and case
     * normalization as fetchCachedRows. An empty filter deletes every row. A missing table is a
     * no-op, and a failure is logged at level 5 when a logger exists and is never thrown.
     */
    private void deleteCachedRows(DbConnection astore, String recCacheName, String filter, ParameterList plist)
    {
        if (recCacheName == null || recCacheName.length() == 0 || astore == null)
            return;

        if (filter == null)
            filter = "";

        if (connection.getBoolean("storesuppercaseidentifiers", false))
        {
            recCacheName = recCacheName.toUpperCase();
            filter = filter.toUpperCase();
        }
        else if (connection.getBoolean("storeslowercaseidentifiers", false))
        {
            recCacheName = recCacheName.toLowerCase();
            filter = filter.toLowerCase();
        }

        TableRef cache = new TableRef(null, null, recCacheName);

        SequencedSource stmt = null;
        ExecutionOptions rs = null;

        try
        {
            if (TableCacheUtil.tableExists(astore, cache))
            {
                                String strDelete = "DELETE FROM " + SqlBuilder.create().append(cache);
                if (filter != null && !filter.equals(""))
                    strDelete = strDelete + " WHERE " + filter;
                stmt = astore.prepare(new SequencedItem(QueryRequest.parse(strDelete), 1));
                rs = astore.execute(stmt, plist, 0);
            }
        }
        catch (Exception ex)
        {
            if (logger != null)
                logger.log(5, "[ |Q-Id]\t[META|Cache ] DbMetaCacheContext",
                         ExceptionFactory.format("Resetting cache failed. TableName:{0}", recCacheName),
                         "META", "Cache ");
        }
        finally
        {
            // Result and statement are closed in separate try blocks so a failure closing one does
            // not skip the other.
            try
            {
                if (rs != null)
                    rs.close();
            }
            catch (Exception ex_1)
            {
            }

            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception ex_1)
            {
            }
        }
    }

    /**
     * Zero rows returns null, not an empty array, so an empty cached result counts as a miss and
     * the delegate is asked again. A read error is thrown to the caller.
     */
    private ItemKey[] readTables(ExecutionOptions rs, ColumnsMapper<ItemKey> reader)
    {

        try
        {
            List<ItemKey> values = new ArrayList<ItemKey>();
            while ((rs.next()))
                values.add(reader.fromRow(rs));

            if (values.size() <= 0)
                return null;

            return values.toArray(new ItemKey[values.size()]);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same zero-rows-as-null and rethrow behavior as readTables, for column rows.
     */
    private ColumnInfo[] readColumns(ExecutionOptions rs, ColumnsMapper<ColumnInfo> reader)
    {

        try
        {
            List<ColumnInfo> values = new ArrayList<ColumnInfo>();
            while ((rs.next()))
                values.add(reader.fromRow(rs));

            if (values.size() <= 0)
                return null;

            return values.toArray(new ColumnInfo[values.size()]);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same zero-rows-as-null and rethrow behavior as readTables, for procedure rows.
     */
    private ProcedureInfo[] readProcedures(ExecutionOptions rs, ColumnsMapper<ProcedureInfo> reader)
    {

        try
        {
            List<ProcedureInfo> values = new ArrayList<ProcedureInfo>();
            while ((rs.next()))
                values.add(reader.fromRow(rs));

            if (values.size() <= 0)
                return null;

            return values.toArray(new ProcedureInfo[values.size()]);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same zero-rows-as-null and rethrow behavior as readTables, for procedure parameter rows.
     */
    private ProcedureColumn[] readProcedureParams(ExecutionOptions rs, ColumnsMapper<ProcedureColumn> reader)
    {

        try
        {
            List<ProcedureColumn> values = new ArrayList<ProcedureColumn>();
            while ((rs.next()))
                values.add(reader.fromRow(rs));

            if (values.size() <= 0)
                return null;

            return values.toArray(new ProcedureColumn[values.size()]);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void appendEqualsClause(StringBuilder sb, ParameterList plist, String colName, String value)
    {
        if (value != null)
        {
            if (sb.length() > 0)
                sb.append(" AND ");

            int numParms = plist.size();
            sb.append("LOWER(").append(colName).append(") = ").append("@p" + (numParms + 1));
            plist.add(new Parameter("p" + (numParms + 1), value.toLowerCase(), java.sql.Types.VARCHAR));
        }
    }

    private void appendInClause(StringBuilder sb, ParameterList plist, String colName, String[] values)
    {
        if (values != null && values.length > 0)
        {
            if (sb.length() > 0)
                sb.append(" AND ");

            sb.append("LOWER(").append(colName).append(") IN ").append("( ");
            for (int i = 0; i < values.length; i++)
            {
                if (i != 0)
                    sb.append(", ");

                int numParms = plist.size();
                sb.append("@p" + (numParms + 1));
                plist.add(new Parameter("p" + (numParms + 1), values[i].toLowerCase(), java.sql.Types.VARCHAR));
            }

            sb.append(" )");
        }
    }

    /**
     * Writes every given column into the column cache, creating the table first when it is absent,
     * and returns the columns whose catalog, schema and table match the request, where a null or
     * empty request value matches anything. An empty input returns an empty array without touching
     * the store. On any error the table is dropped, and the columns matched up to that point are
     * still returned.
     */
    private ColumnInfo[] rebuildColumnCache(DbConnection astore, ColumnRecordReader reader, ColumnInfo[] columns,
                                            String catalog, String schema, String table) throws SQLException
    {
        String recCacheName = "sys_tablecolumns";
        if (connection.getBoolean("storesuppercaseidentifiers", false))
            recCacheName = recCacheName.toUpperCase();
        else if (connection.getBoolean("storeslowercaseidentifiers", false))
            recCacheName = recCacheName.toLowerCase();

        if (columns == null || columns.length == 0)
            return new ColumnInfo[0];

        String insertSql = null;
        ResultCollector newCols = new ResultCollector();

        TableRef cache = new TableRef(null, null, recCacheName);
        
        try
        {
			SqlBuilder sqlBuilder_1 = SqlBuilder.forDialect("Sqlite");

            if (!TableCacheUtil.tableExists(astore, cache))
            {

                // Each cache column takes its name, mapped SQL type and size (as text) from the
                // reader's column definitions.
                ColumnDefList cols_1 = new ColumnDefList<ColumnDef2>();
                ColumnDef3[] defs = reader.getColumns();
                for (ColumnDef3 cd : defs)
                {

                    ColumnDef2 columnDef = new ColumnDef2();
                    columnDef.name = cd.name;
                    columnDef.dataType = DataTypeMapper.toSqlType(cd.type);
                    columnDef.size = cd.size + "";
                    cols_1.add(columnDef);
                }

                CreateTableCommand createCommand = new CreateTableCommand(null);
                createCommand.setTable(cache);
                createCommand.setColumns(cols_1);
                sqlBuilder_1 = SqlBuilder.create().append((BaseStatement)createCommand);

				SequencedSource stmt_1= null;
				ExecutionOptions rs_1 = null;
				try 
				{
					stmt_1 = astore.prepare(new SequencedItem(QueryRequest.parse(sqlBuilder_1.getSql()),1));
					rs_1 = astore.execute(stmt_1, null, 0);
				}
				finally
				{
					if (rs_1 != null)
						rs_1.close();
					if (stmt_1 != null)
						stmt_1.close();
				}
            }

            // One INSERT text is built with placeholders numbered from 0, unlike the filters which
            // start at @p1; three reader columns give VALUES (@p0, @p1, @p2). The list parms holds
            // one slot per column.
            InsertCommand insertCommand = new InsertCommand(null);
            ColumnDefList cols_2 = new ColumnDefList<>();
            int paramIndex = 0;
            ParameterList parms = new ParameterList();

			ColumnDef3[] defs_1 = reader.getColumns();
            for (ColumnDef3 cd : defs_1)
			{
                insertCommand.getColumnNames().add(cd.name);
                cols_2.add(new ColumnRef("@p" + paramIndex));
				parms.add(new Parameter("p" + paramIndex, null, java.sql.Types.OTHER));
				paramIndex++;
			}

            insertCommand.setTable(cache);
            insertCommand.setValues(new ColumnDefList<AbstractKeyParameter[]>());
            insertCommand.getValues().add((AbstractKeyParameter[])cols_2.toArray(new AbstractKeyParameter[0]));
            sqlBuilder_1 = SqlBuilder.create().append((BaseStatement)insertCommand);
            insertSql = sqlBuilder_1.getSql();

            for (ColumnInfo col : columns)
            {
                Vector val = reader.toRow(col);
                // Each row must have exactly one value per column; a mismatch throws, and the
                // catch below drops the table.
                if (val.size() != parms.size())
                    throw ExceptionFactory.create("",
                                         "Caching metadata failed. The values number [{0}] is different with parameter number [{1}].",
                                         val.size() + "", parms.size() + "");

				// The same parameter list is reused, with each slot replaced for the current row.
				for (int i = 0; i < val.size(); i++)
					parms.set(i, new Parameter("p" + i, val.get(i), java.sql.Types.OTHER));

				SequencedSource stmt_1 = null;
				ExecutionOptions rs_1 = null;
				try 
				{
					// The insert is prepared and closed again for every row.
					stmt_1 = astore.prepare(new SequencedItem(QueryRequest.parse(insertSql), 1));
					rs_1 = astore.execute(stmt_1, parms, 0);
				}
				finally
				{
					if (rs_1 != null)
						rs_1.close();
					if (stmt_1 != null)
						stmt_1.close();
				}

                // The match test uses StringUtils.matches on catalog, schema and table name; the
                // row has already been inserted, whether or not it matches.
                if ((StringUtils.isNullOrEmpty(catalog) ||
                                      StringUtils.matches(catalog, col.getCatalog())) &&
                                                                         (StringUtils.isNullOrEmpty(schema) ||
                                                                                                StringUtils.matches(schema,
                                                                                                              col.getSchema())) &&
                                                                                                                           (StringUtils.isNullOrEmpty(table) ||
                                                                                                                                                 StringUtils.matches(table,
                                                                                                                                                               col.getTableName())))
                    newCols.add(col);
            }
        }
        catch (Exception ex)
        {
            // A drop that also fails is logged at level 5, not thrown.
            if (astore != null)
            {
                try
                {
                    TableCacheUtil.dropTable(astore, cache);
                }
                catch (Exception e)
                {
                    if (logger != null)
                        logger.log(5, "",
                                 "[ |Q-Id]\t[{2}|{3}] Dropping {0} table failed: Error:{1}.",
                                 new String[]{cache.getTableName(), StringUtils.describe(e), "META", "Cache "},
                                 "META", "Cache ");
                }
            }
        }
        return newCols.getItems().toArray(new ColumnInfo[0]);
    }

    /**
     * Generic form of the cache write used for tables, columns, procedures and parameters: it
     * normalizes the name's case, creates the table if missing, and inserts one row per record
     * through reader.toRow. Null or empty records leave the store untouched, so no empty table is
     * created. It does not filter or return anything, and any error drops the whole table.
     */
    private <T> void rebuildCache(DbConnection astore, String recCacheName, ColumnsMapper<T> reader,
                                  Object[] records) throws SQLException
    {
        if (connection.getBoolean("storesuppercaseidentifiers", false))
            recCacheName = recCacheName.toUpperCase();
        else if (connection.getBoolean("storeslowercaseidentifiers", false))
            recCacheName = recCacheName.toLowerCase();

        if (records == null || records.length == 0 || recCacheName == null || recCacheName.equals(""))
            return;

        TableRef cache = new TableRef(null, null, recCacheName);
        
        try
        {
			SqlBuilder sqlBuilder_1 = SqlBuilder.forDialect("Sqlite");

            if (!TableCacheUtil.tableExists(astore, cache))
            {
                ColumnDefList cols_1 = new ColumnDefList<ColumnDef2>();
                ColumnDef3[] defs = reader.getColumns();
                for (ColumnDef3 cd : defs)
            	{

                    ColumnDef2 columnDef = new ColumnDef2();
                    columnDef.name = cd.name;
                    columnDef.dataType = DataTypeMapper.toSqlType(cd.type);
                    columnDef.size = cd.size + "";
                    cols_1.add(columnDef);
                }

                CreateTableCommand createCommand = new CreateTableCommand(null);
                createCommand.setTable(cache);
                createCommand.setColumns(cols_1);
                sqlBuilder_1 = SqlBuilder.create().append((BaseStatement)createCommand);

				SequencedSource stmt_1= null;
				ExecutionOptions rs_1 = null;
				try 
				{
					stmt_1 = astore.prepare(new SequencedItem(QueryRequest.parse(sqlBuilder_1.getSql()),1));
					rs_1 = astore.execute(stmt_1, null, 0);
				}
				finally
				{
					if (rs_1 != null)
						rs_1.close();
					if (stmt_1 != null)
						stmt_1.close();
				}
            }

            InsertCommand insertCommand = new InsertCommand(null);
            ColumnDefList cols_2 = new ColumnDefList<>();
            int paramIndex = 0;
            ParameterList parms = new ParameterList();
            
            ColumnDef3[] defs_1 = reader.getColumns();
            for (ColumnDef3 cd : defs_1)
			{
                insertCommand.getColumnNames().add(cd.name);
                cols_2.add(new ColumnRef("@p" + paramIndex));
				parms.add(new Parameter("p" + paramIndex, null, java.sql.Types.OTHER));
				paramIndex++;
			}

            insertCommand.setTable(cache);
            insertCommand.setValues(new ColumnDefList<AbstractKeyParameter[]>());
            insertCommand.getValues().add((AbstractKeyParameter[])cols_2.toArray(new AbstractKeyParameter[0]));
            sqlBuilder_1 = SqlBuilder.create().append((BaseStatement)insertCommand);
            String insertSql = sqlBuilder_1.getSql();

            // Each record must map to exactly one value per column; otherwise the exception drops
            // the table.
            for (Object record : records)
            {
                Vector val = reader.toRow(record);
                if (val.size() != parms.size())
                    throw ExceptionFactory.create("",
                                         "Caching metadata failed. The values number [{0}] is different with parameter number [{1}].",
                                         val.size() + "", parms.size() + "");

				for (int i = 0; i < val.size(); i++)
					parms.set(i, new Parameter("p" + i, val.get(i), java.sql.Types.OTHER));

				SequencedSource stmt_1 = null;
				ExecutionOptions rs_1 = null;
				try 
				{
					stmt_1 = astore.prepare(new SequencedItem(QueryRequest.parse(insertSql), 1));
					rs_1 = astore.execute(stmt_1, parms, 0);
				}
				finally
				{
					if (rs_1 != null)
						rs_1.close();
					if (stmt_1 != null)
						stmt_1.close();
				}
            }
        }
        catch (Exception ex)
        {
            if (astore != null)
            {
                try
                {
                    TableCacheUtil.dropTable(astore, cache);
                }
                catch (Exception e)
                {
                    if (logger != null)
                        logger.log(5, "",
                                 "[ |Q-Id]\t[{2}|{3}] Dropping {0} table failed: Error:{1}.",
                                 new String[]{cache.getTableName(), StringUtils.describe(e), "META", "Cache "},
                                 "META", "Cache ");
                }
            }
        }
    }
}
