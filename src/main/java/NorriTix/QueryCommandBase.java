package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBException;

/**
 * Query statement.
 */
/* package */abstract class QueryCommandBase extends AbstractRowSource {

    /**
     * Use the default mode of the provider (ie, direct or cached queries).
     */
    public static final int MODE_NONE = 0;

    /**
     * Perform a direct (uncached) query.
     */
    public static final int MODE_DIRECT = 1;

    /**
     * Perform a cached query.
     */
    public static final int MODE_CACHED = 2;

    /**
     * The cache mode. [MODE_NONE|MODE_DIRECT|MODE_CACHED]
     */
    protected int cacheMode = MODE_NONE;

    /**
     * Any value other than MODE_NONE is kept as given by initialize(). Only MODE_CACHED selects
     * the cache branch in buildResult(); MODE_DIRECT falls through to createStatement().
     */
    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    @Override
    protected void validateConnection() throws Exception {
        // write access requested
        if ((getAccessFlags() & 2) > 0) {
            // Only checked when the write bit of the access flags is set, so read-only access with
            // no connection passes this check.
            if (connection == null) {
                throw ExceptionFactory.create("240", "A statement that changes data needs a connection.");
            } else if (!connection.isWritable()) {
                throw ExceptionFactory.create("201", "The connection is read-only.");
            }
        }
    }

    @Override
    protected void checkLicense() throws Exception {
        // Requires a connection to be set. An unlicensed connection goes through
        // reportLicenseError() rather than throwing here.
        if (!connection.isLicensed()) {
            reportLicenseError();
        }
    }

    @Override
    protected void initialize() throws Exception {
        // determine the effective cache mode.
        if (cacheMode == MODE_NONE) {
            // MODE_NONE is cached only when the request carries no explicit cache option and
            // "autocache" is true; otherwise it becomes direct. After this cacheMode is never
            // MODE_NONE, so a second call leaves it unchanged.
            if (request.getCacheOption() == null && settings.getBoolean("autocache", false)) {
                cacheMode = MODE_CACHED;
            } else {
                cacheMode = MODE_DIRECT;
            }
        }
        // trace the query columns as provided by the developer.
        if (request.getSelect() != null && request.getSelect().getColumns() != null)
            QueryTracer.traceColumns(request.getSelect().getColumns());
        // build the base scope if we have a provider.
        if (!provider.isMissing())
            super.initialize();
    }

    /**
     * The result path is chosen in this order: stored-procedure calls, table-function sources,
     * aggregation, table-less constant queries, cached queries, and finally the subclass's
     * createStatement().
     */
    @Override
    protected ExecutionOptions buildResult() throws Exception {
        boolean isStoreProc = ProcedureCalls.isProcedureCall(query);
        if (isStoreProc) {
            // A procedure call with a table-function source returns early only for ExecSp. Other
            // table functions fall through to the complex-query path below.
            if (hasRowSource(request)) {
                // execute the stored procedure named by an ExecSp table function
                if (request.getSelect() != null && StringUtils.equalsIgnoreCase("ExecSp", request.getSelect().getTableName()))
                    return executeStoredProc();
            }
            // if there is no input table defined then try treat everything as a value list
            else if (!settings.getBoolean(MetadataOption.SupportSchemaOnlyQuery, false)) {
                // if the target table is empty this might be a blank result set,
                // so we get the columnset from the target table to return a table schema.
                if (request.getSelect() != null && StringUtils.isNullOrEmpty(request.getSelect().getTableName())) {
                    // An empty table name is accepted only when every selected column is a
                    // constant. A single column reference raises the "table name is not specified"
                    // error.
                    for (BaseNamedItem column : (ColumnDefList<BaseNamedItem>) request.getSelect().getColumns()) {
                        if (!DataTypeMapper.isConstant(column))
                            throw ExceptionFactory.create("Core", "The table name is not specified.", new Object[] {});
                    }

                    // The result has zero columns and zero rows, so the caller still receives a
                    // result set object.
                    ExecutionOptions executionOptions = new QueryBuilder(settings, null).fromRows(new ColumnInfo[0], new Vector<Vector>()).getResultSet();
                    QueryStatement internalRequest = new QueryStatement(settings, null, new ColumnInfo[0]);

                    // we have to disable function resolution on the target source
                    internalRequest.setOption(MetadataOption.SourceResolvesFunctions, "Disable");

                    WrapperResultSet statement = new WrapperResultSet(settings, request.getStatement(), executionOptions);
                    statement.setMetadataResolver(new ColumnLabels(executionOptions.getColumns()));
                    statement.setStatement(internalRequest);
                    statement.setUseLabel(false);
                    statement.initialize();
                    return statement;
                }

                // apply pseudo columns and flexible schema to the query.
                QueryRequest validateRequest = request;
                // Configured from FlexibleSchema (default false), the statement's sources and the
                // PseudoColumns property before any column is validated.
                ColumnNameValidator columnNameValidator = new ColumnNameValidator(settings.getBoolean(MetadataOption.FlexibleSchema, false));
                columnNameValidator.setSources(validateRequest.getStatement().getTable());
                columnNameValidator.setPseudoColumns(settings.getProperty("PseudoColumns"));

                ColumnDefList columns = validateRequest.getStatement().getColumns();
                SequencedColumn sequencedColumn = new SequencedColumn(settings, validateRequest.getStatement());
                for (int i = 0; i < columns.size(); i++) {
                    sequencedColumn.validate((BaseNamedItem) columns.get(i), columnNameValidator);
                    // Stops at the first column that leaves an error on the validator; later
                    // columns are not validated.
                    if (columnNameValidator.getError() != null) {
                        throw columnNameValidator.getError();
                    }
                }

                // Uses the validator's column list, not the raw statement columns.
                return new QueryBuilder(settings, null).openValues(request, columnNameValidator.getColumns(), getParameters(), procedure);
            }
        }

        // construct the complex query.
        if (!provider.isMissing() && hasRowSource(request)) {
            // create our db connection helper
            DbConnection fil = new QueryConnector(connection, settings.getProviderName());
            // create a new sequenced source
            rowSource = new SequencedSource(connection, new SequencedItem(request, getParameters(), null, null));
            // create the base query statement
            return fil.execute(rowSource, getParameters(), control);
        } else {
            if (aggregating) {
                // resolveRequest() calls prepare() before resolving, so the projection is built on
                // a prepared request.
                QueryRequest localRequest = resolveRequest();
                AggregateProjection projection = new AggregateProjection(settings, localRequest.getStatement(), new ArrayList<>());
                projection.setAggregator(aggregator);
                return new QueryBuilder(settings, projection).sort(new SortOrder(), localRequest.getStatement(), true).getResultSet();
            } else {
                // An empty table name becomes a constant query only with a provider and
                // SupportNoTableQuery off. With the option on, it continues to the cache or
                // createStatement branches.
                if (!provider.isMissing() && !settings.getBoolean(MetadataOption.SupportNoTableQuery, false) && request.getSelect() != null && StringUtils.isNullOrEmpty(request.getSelect().getTableName())) {
                    return new ConstantQuery(settings, getParameters()).execute(request);
                } else if (!isStoreProc && cacheMode == MODE_CACHED) {
                    // load and ensure the cache tables
                    ColumnDefList<TableRef> tables = DataTypeMapper.getTables(request.getStatement(), null);
                    // Runs before the schema command, so the cache tables are ensured first.
                    configureCache(tables);
                    // use a command to return the derived set of columns
                    SchemaCommand schemaCommand = new SchemaCommand();
                    // Reparsed from the SQL text, so the alias rewrite by columnMap.apply changes
                    // this copy and not request's own statement.
                    QueryRequest derivedQuery = QueryRequest.parse(request.getText());
                    AliasOptions options = AliasOptions.create(settings.getSourceConfig(), null, null);
                    // build a map between fully qualified columns and their aliases
                    int tableCount = tables.size();
                    Hashtable<String, String> columnAliases = new Hashtable<String, String>();
                    // build a map between aliases and the unaliased columns
                    Hashtable<String, ColumnInfo> sourceColumns = new Hashtable<String, ColumnInfo>();
                    // build a map of all columns to their original table source
                    ColumnMap columnMap = new ColumnMap();
                    // populate the maps
                    for (int t = 0; t < tableCount; t++) {
                        TableRef sourceTable = tables.get(t);
                        ResultCollector tableColumns = new ResultCollector(provider.getColumns(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getTableName(), null));
                        for (int c = 0, columnCount = tableColumns.size(); c < columnCount; c++) {
                            ColumnInfo column = tableColumns.getColumn(c);
                            // createAlias receives the aliases already recorded for earlier
                            // columns and tables.
                            String alias = AliasGenerator.createAlias(columnAliases, sourceTable, column.getRemarks(), options.namePreference, !options.strictNames);
                            // build the key
                            StringBuilder key = new StringBuilder();
                            // Key format is qualifiedName[column]; for example table "db.t" and
                            // column "id" give "db.t[id]", which is normalized before it is
                            // stored.
                            key.append(sourceTable.getFullName()).append("[").append(column.getRemarks()).append("]");
                            // add the key and the alias, and the base column and the alias
                            columnAliases.put(StringUtils.normalizeName(key.toString()), alias);
                            // Keyed by alias. Schema result column names are looked up here later,
                            // and a name not found is handled as a column with no source table.
                            sourceColumns.put(alias, column);
                            // add each column to the map
                            columnMap.addColumn(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getTableName(), column.getRemarks());
                            columnMap.addAlias(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getTableName(), column.getRemarks(), alias);
                        }
                    }
                    // Applied only after every table's columns and aliases are recorded.
                    columnMap.apply(derivedQuery);

                    QueryAnalyzer analyzer = new QueryAnalyzer();
                    analyzer.setMode(1);
                    analyzer.setRequest(derivedQuery);

                    // initialize the schema command
                    schemaCommand.setConnection(connection);
                    schemaCommand.setRequest(derivedQuery);
                    schemaCommand.setMode(1);
                    schemaCommand.prepare();

                    schemaCommand.setOptions(settings.createOptions(false));

                    ExecutionOptions keyedStatement = schemaCommand.execute(control);

                    // build an array of aliases from the results
                    ColumnInfo[] info = keyedStatement.getColumns();
                    ColumnInfo[] temp = new ColumnInfo[info.length];
                    // determine the best available identifier
                    QueryRequest query = request;
                    // Same resolution as resolveTarget(), but without calling prepare().
                    if (request.getSelect() != null && QueryResolver.isResolvable(request.getSelect(), this)) {
                        query = QueryResolver.resolve(request, this);
                    }
                    // iterate each column
                    ColumnDefList columns = query.getStatement().getColumns();
                    // Result columns and select columns are paired by index, so both lists must
                    // have the same order and at least info.length select entries.
                    for (int c = 0; c < info.length; c++) {
                        BaseNamedItem column = (BaseNamedItem) columns.get(c);
                        ColumnInfo attribute = info[c];
                        ColumnInfo sourceColumn = sourceColumns.get(attribute.getRemarks());
                        if (sourceColumn == null) {
                            String label = column.hasAlias() ? column.getAlias() : column.getName();
                            temp[c] = ColumnFilter.derive(c, null, null, column.getName(), label, attribute);
                        } else {
                            String label = column.hasAlias() ? column.getAlias() : column.getName();
                            // An explicit table reference on the select column wins over the
                            // source column's table name.
                            String table = column.getParent() == null ? sourceColumn.getTableName() : column.getParent().getAlias();
                            temp[c] = ColumnFilter.derive(c, sourceColumn.getTableName(), table, column.getName(), label, sourceColumn);
                        }

                    }
                    // wrap the statement and perform a transformation pass to rebuild the aliases.
                    return new AliasedResultSet(settings, keyedStatement, temp);
                } else {
                    // if a standard query reaches this point, then forward to the
                    // create method (for driver implementation overrides).
                    return createStatement();
                }
            }
        }
    }

    @Override
    public void execute(QueryRequest request) throws Exception {
        super.execute(request);
    }

    /**
     * Uses a cache command to load, and ensure, a given cache table.
     * @param tables The tables to load.
     */
    private void configureCache(ColumnDefList<TableRef> tables) throws Exception {
        // generate the sql query for this view.
        SqlBuilder builder = SqlBuilder.create();
        // Wraps all tables in one query command, so SqlBuilder renders a single statement for the
        // cache command.
        SelectListSource command = new SelectListSource(null);
        command.setTables(tables);
        builder.append((BaseStatement) command);

        // initialize a cache command
        CacheCommand cacheCommand = new CacheCommand(false);
        cacheCommand.setConnection(connection);
        cacheCommand.setRequest(QueryRequest.parse(builder.getSql()));
        cacheCommand.setMode(1);
        cacheCommand.prepare();
        // Defaults to 600 when CacheTolerance is not configured.
        cacheCommand.tolerance = settings.getInt("CacheTolerance", 600);

        // fall back to the configured cache settings
        if (cacheCommand.cacheConfig != null && StringUtils.isNullOrEmpty(cacheCommand.cacheConfig.provider)) {
            cacheCommand.cacheConfig.provider = settings.getCacheConfig().getProvider();
        }
        if (cacheCommand.cacheConfig != null && StringUtils.isNullOrEmpty(cacheCommand.cacheConfig.connectionString)) {
            cacheCommand.cacheConfig.connectionString = settings.getCacheConfig().getConnectionString();
        }

        // execute the statement
        cacheCommand.execute(new ParameterList());
    }

    /**
     * Allow dependent commands to indicate this query has been derived from an aggregating project.
     * @return The query to execute.
     */
    protected QueryRequest resolveRequest() throws Exception {
        return resolveTarget(null);
    }

    /**
     * If the table references a query source, resolves it to derive the true table.
     * @param name An optional name to apply to the resolved source.
     * @return The true source.
     */
    protected QueryRequest resolveTarget(String name) throws Exception {
        // prepare() runs on every call, before resolution.
        prepare();
        QueryRequest outer = request;
        // Only a resolvable select is replaced; otherwise the original request is returned
        // unchanged.
        if (request.getSelect() != null && QueryResolver.isResolvable(request.getSelect(), this)) {
            outer = QueryResolver.resolve(request, this);
        }
        return outer;
    }

    /**
     * Dependent commands should override this method to return the appropriate result based on the query state.
     * @return the result of the query.
     */
    protected abstract ExecutionOptions createStatement() throws Exception;

    /**
     * Execute storeProcedure with parameters.
     * @return result set
     */
    private ExecutionOptions executeStoredProc() throws Exception {

        // set the parameter
        if (request.getSelect() != null) {
            TableRef tableRef = request.getSelect().getTable();
            // procedure is set only for the ExecSp table function; otherwise the field keeps its
            // previous value.
            if (tableRef != null && tableRef.getFunction() != null && StringUtils.equalsIgnoreCase("ExecSp", tableRef.getFunction().getName())) {
                // store the procedure name and parameters
                ColumnDefList arguments = tableRef.getFunction().getArguments();
                // A null or empty argument list is rejected.
                if (arguments == null || arguments.size() <= 0) {
                    throw ExceptionFactory.create("ExecSP", "There is no parameters specified in the ExecSP TableValueFunction.", new Object[] {});
                }
                // Only the first argument names the procedure; further arguments are not read
                // here.
                AbstractKeyParameter pars = (AbstractKeyParameter) arguments.get(0);
                procedure = ExecSpFunction.parseProcedure(pars);
            }
        }

        // wrap the stored proc and return the alias mapped values.
        ResultCollector columns = buildColumnSet(request.getSelect().getColumns());
        // the ExecSp function runs the procedure with the arguments after its name
        ExecSpFunction function = new ExecSpFunction(connection);
        function.context = request;
        return new QueryBuilder(connection, null).select(function.execute(), columns);
    }

    /**
     * Build projection column set for stored procedure.
     * @param selected the selected columns
     * @return the column set
     */
    private ResultCollector buildColumnSet(ColumnDefList<BaseNamedItem> selected) throws RSBException {
        // construct the stored proc statement
        ProcedureInfo info = connection.getProcedureInfo(procedure.getCatalog(), procedure.getSchema(), procedure.getTableName());

        // build the column set.
        ResultCollector columns = new ResultCollector();
        // Output follows the select order, and * expands in the procedure's declared column order.
        for (BaseNamedItem column : selected) {
            // handle * collection
            if (column instanceof StarColumn) {
                // iterate every property
                int i = 0;
                for (ProcedureColumn procColumn : info.getColumns()) {
                    // store every result column (column type 6)
                    if (procColumn.getColumnType() == 6) {
                        columns.add(new ColumnFilter(i++, procColumn.getCatalog(), procColumn.getSchema(), procColumn.getProcedureName(), procColumn.getProcedureName(), procColumn.getName(), procColumn.getName(), procColumn.getDataType(), 0, procColumn.getLength(),
                                procColumn.getPrecision(), procColumn.getScale(), false, false, false, true, true, false, false, null, null, null));
                    }
                }
            } else {
                // The name is looked up in the procedure; the alias, when present, is the label.
                String table = column.getName();
                String label = column.hasAlias() ? column.getAlias() : column.getName();
                // validate whether the column exists in the procedure
                boolean found = false;
                // Here the index is the position in the full procedure column list, so it can skip
                // past non-result columns, unlike the * branch.
                for (int i = 0; i < info.getColumnCount(); i++) {
                    ProcedureColumn procColumn = info.getColumn(i);
                    // store the column
                    if (procColumn.getColumnType() == 6 && StringUtils.equalsIgnoreCase(procColumn.getName(), table)) {
                        columns.add(new ColumnFilter(i, procColumn.getCatalog(), procColumn.getSchema(), procColumn.getProcedureName(), procColumn.getProcedureName(), table, label, procColumn.getDataType(), 0, procColumn.getLength(), procColumn.getPrecision(), procColumn
                                .getScale(), false, false, false, true, true, false, false, null, null, null));
                        found = true;
                        break;
                    }
                }
                // throw the exception
                if (!found) {
                    throw ExceptionFactory.create("", "The column [{0}] does not exist.", new Object[] { table });
                }
            }
        }
        return columns;
    }

    /**
     * Check this query request have source.
     * @param request query request
     * @return has row source
     */
    private static boolean hasRowSource(QueryRequest request) {
        // Only a table function counts as a row source; a plain table or a missing select returns
        // false.
        if (request.getSelect() != null) {
            TableRef tableRef = request.getSelect().getTable();
            // the table is a table function
            if (tableRef != null && tableRef.getFunction() != null)
                return true;
        }
        return false;
    }

}
