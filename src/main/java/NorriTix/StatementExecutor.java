/*
 * Serves two paths. The session constructor serves execute, which splits a client query packet
 * into statements and runs each through executeStatement: log, reject parse errors, resolve the
 * target database, check the user's permission, validate, then dispatch on the parsed statement
 * type to a result table, a status carrying an update count, or a plain status. The host
 * constructor serves executeQuery, which goes through prepareStatement and buildSql to
 * runStatement and bindAndBatch; these are protected so subclasses can change the SQL or the
 * binding. Session state such as the current database, variables and transaction records is
 * changed in place, and each statement's duration and outcome go to the session monitor.
 */
package NorriTix;

import java.sql.PreparedStatement;
import java.sql.Types;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Runs each statement of a client query packet and answers with one response per statement, in
 * order. Made on a cache database (ExecutionHost), it is also the base of the statements that
 * write rows into a table of it in one batch (UpsertStatement): as a plain INSERT here.
 */
class StatementExecutor extends CommandHandler {
    /**
     * Set only by the host constructor; it stays null on the session path.
     */
    protected MetaLogger logger;
    /**
     * Set only by the host constructor; executeQuery and the SQL builders dereference it, so they
     * need an instance built that way.
     */
    protected ExecutionHost database;
    protected int isolation;

    public StatementExecutor(ServerLog connection, ClientSession transport) {
        super(connection, transport);
    }

    /**
     * A writer of rows into the database, logging to the log (or null), at the transaction
     * isolation level given (0 for the database's own).
     */
    public StatementExecutor(ExecutionHost host, MetaLogger logger, int isolation) {
        // Passes a null connection and transport to the base handler; such an instance is for the
        // batch-write path only.
        super(null, null);
        this.database = host;
        this.logger = logger;
        this.isolation = isolation;
    }

    /**
     * The SQL that writes one row of the columns into the table: INSERT INTO t (columns) VALUES
     * (?, ...).
     */
    protected String buildSql(TableRef table, ColumnInfo[] columns, Integer[] nameParts, QueryOptions options) throws Exception {
        // Table and column names both go through database.quote, and each column's name is taken
        // from getRemarks. Example: columns a and b on table t give INSERT INTO q(t) (q(a), q(b))
        // VALUES (?, ?), where q is the database's quoting.
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(database.quote(table.getTableName())).append(" (");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append(database.quote(columns[i].getRemarks()));
            // Exactly one placeholder per column, so every values array bound in runStatement must
            // have columns.length entries.
            values.append(i > 0 ? ", ?" : "?");
        }
        return sql.append(") VALUES (").append(values).append(')').toString();
    }

    protected PreparedStatement prepareStatement(TableRef table, ColumnInfo[] columns, Integer[] nameParts, QueryOptions options) throws Exception {
        // The returned statement belongs to the caller; executeQuery closes it through
        // try-with-resources.
        return database.prepare(buildSql(table, columns, nameParts, options));
    }

    /**
     * Writes the rows (from the options' skipRows on; the values of the columns, or of the rows'
     * columns at nameParts) into the table in one batch, under the database's lock.
     */
    public QueryResult executeQuery(ExecutionOptions exOptions, TableRef table, ColumnInfo[] columns, Integer[] nameParts, QueryOptions options) throws Exception {
        // Every caller synchronizing on this lock object is kept out for the whole prepare, begin,
        // run and end sequence.
        synchronized (database.getLock()) {
            try (PreparedStatement statement = prepareStatement(table, columns, nameParts, options)) {
                // endStatement sits in finally, so it pairs with beginStatement even when a row
                // fails to bind or the batch throws; the statement is closed after that.
                database.beginStatement(table);
                try {
                    return runStatement(statement, exOptions, columns, nameParts, options);
                } finally {
                    database.endStatement(table);
                }
            }
        }
    }

    /**
     * Binds each row and adds it to the statement's batch, then runs the batch.
     * @return The rows written, as the result's update count.
     */
    protected QueryResult runStatement(PreparedStatement statement, ExecutionOptions exOptions, ColumnInfo[] columns, Integer[] nameParts, QueryOptions options) throws Exception {
        int count = 0;
        // skip counts down from options.skipRows, and next() advances the source even for skipped
        // rows. Example: with skipRows 2 and five rows, rows one and two are read and dropped, and
        // three rows are batched.
        for (int skip = options.skipRows; exOptions.next();) {
            if (skip-- > 0) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < values.length; i++) {
                // With nameParts null, column i reads source position i; otherwise it reads
                // nameParts[i], so nameParts {3, 0} takes source positions 3 then 0. nameParts
                // then needs at least columns.length entries.
                values[i] = exOptions.getObject(nameParts == null ? i : nameParts[i]);
            }
            bindAndBatch(statement, values);
            count++;
        }
        // An empty batch is never executed, yet still reports zero. The count is the number of
        // rows added; the per-row counts returned by executeBatch are not used.
        if (count > 0) {
            statement.executeBatch();
        }
        return new QueryResult(count);
    }

    protected void bindAndBatch(PreparedStatement statement, Object[] values) throws Exception {
        // Binding goes through the database so its value conversions apply; addBatch must follow
        // each bind so that row's parameters are captured before the next row rebinds them.
        database.bindParameters(statement, values);
        statement.addBatch();
    }

    @Override
    public Response execute(CommandPacket request) throws Exception {
        // Responses keep statement order, and each gets moreCommands true except the last.
        // Example: three statements get true, true, false.
        SqlCommand[] handles = SqlCommand.parseAll(request.getQuery(), SqlStatementParser.getInstance());
        Response[] handlesArray = (new Response[handles.length]);
        int ordinal = 0;
        for (; ordinal < handles.length; ++ordinal) {
            handlesArray[ordinal] = executeStatement(handles[ordinal], ordinal + 1 < handles.length);
        }
        return new MultiResponse(handlesArray);
    }

    private Response executeStatement(SqlCommand sqlCommand, boolean moreCommands) throws Exception {
        // clientId and clientDatabase start empty so the finally block can report even when the
        // statement fails before they are resolved.
        long start = System.currentTimeMillis();
        String clientId = "";
        Database clientDatabase = null;
        boolean operationSuccessful = true;
        try {
            ParsedCommand parseResult = ParsedCommand.create(sqlCommand.getText(), sqlCommand.getStatement());
            // Transaction statements have their text rebuilt by the parser's formatter, so the
            // prefix checks further down test the formatted text rather than the client's raw
            // text.
            if (sqlCommand.getStatement() instanceof TransactionStatement) {
                parseResult = ParsedCommand.create(SqlStatementParser.getInstance().formatStatement(sqlCommand.getStatement()), sqlCommand.getStatement());
            }
            // Line breaks are flattened so each statement logs on one line.
            this.log.write(2, this.session.getConnectionId(), CommandPacket.commandName(3) + ": " + flattenWhitespace(parseResult.getText()));
            // A parse error becomes a syntax-error response rather than an exception, so the
            // packet's later statements still run.
            if (sqlCommand.getParseError() != null) {
                this.log.write(0, this.session.getConnectionId(), StringUtils.describe(sqlCommand.getParseError()));
                operationSuccessful = false;

                String description = StringUtils.describe(sqlCommand.getParseError());
                return new ErrorResponse(this.session, SqlError.SYNTAX_ERROR.withMessage(description));
            }
            // The target database comes from the resolver applied to the parsed command, then is
            // looked up among the server's databases; an unknown name is answered with an error
            // response.
            clientId = databaseResolver.resolve(parseResult).getName();
            clientDatabase = this.session.getServer().databases.find(clientId);
            if (clientDatabase == null) {
                String errMsg = LocalizedMessages3.formatMessage("Unknown database '{0}'.", new Object[]{clientId});
                this.log.write(0, this.session.getConnectionId(), errMsg);
                operationSuccessful = false;
                return new ErrorResponse(this.session, SqlError.UNKNOWN_DATABASE.withMessage(errMsg));
            }
            // Permission is checked per statement against the user name and the permission the
            // parsed command requires; a denial quotes the user, host and statement text in its
            // message.
            PermissionChecker privilegeManager = PermissionChecker.forDatabase(this.session.getServer().databases, clientDatabase);
            if (!privilegeManager.isAllowed(this.session.getState().user.getName(), parseResult.getRequiredPermission())) {
                String errMsg = LocalizedMessages3.formatMessage("Access denied for user \'{0}\'@\'{1}\'. {2}", new Object[]{
                        this.session.getState().user.getName(),
                        this.session.getState().user.getHost(),
                        LocalizedMessages3.formatMessage("The user {0} does not have the permission for {1}", new Object[]{
                                this.session.getState().user.getName(),
                                parseResult.getText()})});
                this.log.write(0, this.session.getConnectionId(), errMsg);
                operationSuccessful = false;
                return new ErrorResponse(this.session, SqlError.ACCESS_DENIED.withMessage(errMsg));
            }
            BaseStatement parsedQuery = parseResult.getStatement();
            // Validation runs only when a statement was parsed.
            if (parsedQuery != null) {
                StatementValidator validator = new StatementValidator(this.session.getConnectionId());
                validator.validate(sqlCommand);
            }
            // The first matching instanceof branch wins, so the order of these branches decides
            // how a statement type is handled.
            if (parsedQuery instanceof KeyMaterial) {
                ResultData resultTable = buildQueryResult(sqlCommand, clientDatabase);
                return new TableResult(log, this.session, resultTable, moreCommands);
            } else if (parsedQuery instanceof InsertCommand) {
                // The int returned by the handler's update goes into the status; this branch and
                // the two subquery branches below share executeAndGetId, which also checks access.
                int insertedId = executeAndGetId(sqlCommand, clientId);

                StatusInfo statusInfo = new StatusInfo(insertedId);
                return new StatusResponse(this.session, statusInfo, moreCommands);
            } else if (parsedQuery instanceof InSubquery) {
                int deletedId = executeAndGetId(sqlCommand, clientId);
                StatusInfo statusInfo = new StatusInfo(deletedId);
                return new StatusResponse(this.session, statusInfo, moreCommands);
            } else if (parsedQuery instanceof ExistsSubquery) {
                int updatedId = executeAndGetId(sqlCommand, clientId);
                StatusInfo statusInfo = new StatusInfo(updatedId);
                return new StatusResponse(this.session, statusInfo, moreCommands);
            } else if (parsedQuery instanceof CommentStatement) {
                // Comment statements run nothing and answer with the default status.
                return new StatusResponse(this.session, defaultStatus, moreCommands);
            } else if (parsedQuery instanceof ParsedStatement) {
                ResultData resultTable = buildColumnResult(sqlCommand, clientId);
                return new TableResult(log, this.session, resultTable, moreCommands);
            } else if (parsedQuery instanceof DescribeStatement) {
                DescribeBuilder resultTable = new DescribeBuilder();
                resultTable.setDatabase(clientId);
                resultTable.setObjectName(sqlCommand.getObjectName());
                Handler backendHandler = getHandler(clientId);
                resultTable.setHandler(backendHandler);
                return new TableResult(log, session, resultTable.build(), moreCommands);
            } else if (parsedQuery instanceof ShowStatement) {
                // Only when a transaction log exists, a SHOW of PROCESSLIST (any case) flushes
                // this connection's pending transaction records before the result is built.
                if (this.session.getServer().transactions != null) {
                    if (((ShowStatement) parsedQuery).getWhat().equalsIgnoreCase("PROCESSLIST")) {
                        this.session.getServer().transactions.flush(this.session.getConnectionId());
                    }
                }
                // The builder receives both the information-schema handler and the target
                // database's handler.
                ShowBuilder tableBuilder = new ShowBuilder(this.session.getServer(), getHandler("INFORMATION_SCHEMA"), this.session.getCapabilities());
                tableBuilder.setDatabase(clientId);
                Handler backendHandler = getHandler(clientId);
                tableBuilder.setHandler(backendHandler);
                tableBuilder.setCommand(sqlCommand);
                ResultData executionResult = tableBuilder.build();
                return new TableResult(log, this.session, executionResult, moreCommands);
            } else if (parsedQuery instanceof SetStatement) {
                // An unsettable variable makes this throw, which leaves through the catch below
                // rather than as an error response.
                applySetVariables((SetStatement) parsedQuery);
                return new StatusResponse(this.session, defaultStatus, moreCommands);
            } else if (parsedQuery instanceof ShowVariableStatement) {
                ShowVariableStatement varStatement = (ShowVariableStatement) parsedQuery;
                ResultData executionResult = buildVariableResult(varStatement.getScope(), varStatement.getVariableName());
                return new TableResult(log, this.session, executionResult, moreCommands);
            } else if (parsedQuery instanceof HelpStatement) {
                ResultData executionResult = buildEmptyResult((HelpStatement) parsedQuery);
                return new TableResult(log, this.session, executionResult, moreCommands);
            } else if (parsedQuery instanceof UseStatement) {
                String targetDb = ((UseStatement) parsedQuery).getDatabase();
                // USE switches only to a database the session has; USE NULL in any case keeps the
                // current database and still answers Database Changed; any other name gets error
                // 1049 with state 42000.
                if (this.session.hasDatabase(targetDb)) {
                    Database newDatabase = this.session.getServer().databases.find(targetDb);
                    this.session.getState().database = newDatabase;
                } else if (!StringUtils.equalsIgnoreCase(targetDb, "NULL")) {
                    String errMsg = LocalizedMessages3.formatMessage("Unknown database \'{0}\'.", new Object[]{targetDb});
                    this.log.write(0, this.session.getConnectionId(), errMsg);
                    return new ErrorResponse(this.session, new SqlError(1049, "42000", errMsg));
                }
                StatusInfo statusInfo = new StatusInfo(0, 0, 0, LocalizedMessages3.formatMessage("Database Changed."));
                return new StatusResponse(this.session, statusInfo, moreCommands);
            } else if (parsedQuery instanceof TransactionStatement && parseResult.getText().toUpperCase().startsWith("COMMIT")) {
                if (this.session.getServer().transactions != null) {
                    this.session.getServer().transactions.record(this.session.getConnectionId(),
                            this.session.getState().database != null ? this.session.getState().database.getName() : null,
                            parseResult);
                    this.session.getServer().transactions.flush(this.session.getConnectionId());
                }
            } else if (parsedQuery instanceof TransactionStatement && parseResult.getText().toUpperCase().startsWith("BEGIN")) {
                if (this.session.getServer().transactions != null) {
                    this.session.getServer().transactions.record(this.session.getConnectionId(),
                            this.session.getState().database != null ? this.session.getState().database.getName() : null,
                            parseResult);
                }
            } else if (parsedQuery instanceof TransactionStatement && parseResult.getText().toUpperCase().startsWith("SAVEPOINT")) {
                if (this.session.getServer().transactions != null) {
                    this.session.getServer().transactions.record(this.session.getConnectionId(),
                            this.session.getState().database != null ? this.session.getState().database.getName() : null,
                            parseResult);
                    this.session.getServer().transactions.flush(this.session.getConnectionId());
                }
            } else if (parsedQuery instanceof TransactionStatement && parseResult.getText().toUpperCase().startsWith("RELEASE")) {
                if (this.session.getServer().transactions != null) {
                    this.session.getServer().transactions.record(this.session.getConnectionId(),
                            this.session.getState().database != null ? this.session.getState().database.getName() : null,
                            parseResult);
                    this.session.getServer().transactions.flush(this.session.getConnectionId());
                }
            } else if (parsedQuery instanceof TransactionStatement && parseResult.getText().toUpperCase().startsWith("ROLLBACK")) {
                if (this.session.getServer().transactions != null) {
                    this.session.getServer().transactions.record(this.session.getConnectionId(),
                            this.session.getState().database != null ? this.session.getState().database.getName() : null,
                            parseResult);
                    this.session.getServer().transactions.flush(this.session.getConnectionId());
                }
            } else if (parsedQuery instanceof TransactionStatement) {
                if (this.session.getServer().transactions != null) {
                    this.session.getServer().transactions.record(this.session.getConnectionId(),
                            this.session.getState().database != null ? this.session.getState().database.getName() : null,
                            parseResult);
                    this.session.getServer().transactions.flush(this.session.getConnectionId());
                }
            } else if (parsedQuery instanceof DropStatement) {
                // DROP runs as an update, but its count is ignored and the default status is
                // returned.
                executeAndGetId(sqlCommand, clientId);
            }
            // Reached by the transaction and drop branches and by any statement type not matched
            // above.
            return new StatusResponse(this.session, defaultStatus, moreCommands);
        } catch (Exception ex) {
            // The failure is flagged for the monitor and rethrown; it escapes execute, so the
            // packet's remaining statements are not run.
            operationSuccessful = false;
            throw ex;
        } finally {
            // The duration spans parsing through response building, including early error returns,
            // each of which sets operationSuccessful to false first.
            long durationMs = System.currentTimeMillis() - start;
            QueryMonitor monitor = this.session.getMonitor();
            if (monitor != null) {
                // The provider name is empty when the database was never resolved.
                monitor.record("MySQL", clientId, clientDatabase != null ? clientDatabase.getProviderName() : "",
                        this.session.getState().user.getName(), durationMs, operationSuccessful);
            }
        }
    }

    /**
     * CRLF is replaced first so it becomes one space, not two: "a\r\nb" gives "a b", while
     * "a\n\rb" gives "a  b".
     */
    public static String flattenWhitespace(String sql) {
        sql = StringUtils.replace(sql, "\r\n", " ");
        sql = StringUtils.replace(sql, "\n", " ");
        sql = StringUtils.replace(sql, "\r", " ");
        return sql;
    }

    private ResultData buildColumnResult(SqlCommand sqlCommand, String targetDbName) throws Exception {
        Handler handler = getHandler(targetDbName);
        int timeout = session.getCapabilities();
        ParsedStatement columnStatement = sqlCommand.getCallStatement();
        ColumnDefList columns = columnStatement.getReferences();
        ParameterList params = new ParameterList();
        for (int i = 0; i < columns.size(); ++i) {
            ColumnRef col = (ColumnRef) columns.get(i);
            // Each argument becomes a VARCHAR parameter whose third value is 0 when the argument
            // has no parameter name, 2 when it evaluates to a non-null value, and 1 otherwise.
            // Example: a named argument evaluating to null gets 1.
            params.add(new Parameter(col.getParameterName(), Types.VARCHAR,
                    col.getParameterName() == null ? 0 :
                            col.evaluateValue().getValue() != null ? 2 : 1,
                    col.evaluateValue().getValue()));
        }
        // The procedure runs on the target database's handler, and the result columns are built
        // from the returned rows.
        ExecutionOptions execOptions = handler.executeProcedure(columnStatement.getProcedureName(), params);
        ColumnMeta[] columnArray = ColumnFactory.fromResult(execOptions, timeout);
        return new ResultData(targetDbName, columnArray, execOptions);
    }

    private ResultData buildQueryResult(SqlCommand sqlCommand, Database targetDb) throws Exception {
        String varName = SystemFunctions.functionName(sqlCommand.getStatement());
        // Three cases in order: a system function other than the identity ones is answered
        // locally; a single @@variable is read from the global scope; anything else runs as a
        // query.
        if (varName != null && !isScopeIdentityCall(sqlCommand.getSelectItems())) {
            return buildSystemVariableResult(varName);
        } else if (isSingleLiteral(sqlCommand.getSelectItems())) {
            return buildVariableResult("GLOBAL", SqlCommand.variableOf(sqlCommand.getSelectItems().get(0)));
        } else {
            ParameterList params = null;
            // Without a FROM clause, each column reference is bound as a VARCHAR parameter whose
            // value is the global variable of the same name.
            if (sqlCommand.getFromClause() == null
                    && sqlCommand.getReferences().size() > 0) {
                ColumnDefList columns = sqlCommand.getReferences();
                VariableScope globalVars = session.getServer().getVariables("GLOBAL");
                if (columns.size() > 0) {
                    params = new ParameterList();
                }
                for (ColumnRef colDef : (ColumnDefList<ColumnRef>) columns) {
                    String colName = colDef.getParameterName();
                    params.add(new Parameter(colName, globalVars.get(colName), Types.VARCHAR));
                }
            }
            Handler handler = null;
            // For an identity call, LAST_INSERT_ID is rewritten to SELECT SCOPE_IDENTITY(), and
            // the session's identity database supplies the handler when one is set.
            if (isScopeIdentityCall(sqlCommand.getSelectItems())) {
                if (sqlCommand.getSelectItems().get(0).getName().equalsIgnoreCase(SystemFunctions.LAST_INSERT_ID)) {
                    sqlCommand = SqlCommand.parse("SELECT SCOPE_IDENTITY()");
                }
                if (session.getIdentityDatabase() != null) {
                    handler = getHandler(session.getIdentityDatabase());
                }
            }
            // A statement without FROM runs on the information-schema handler, replacing any
            // handler chosen above.
            if (sqlCommand.getFromClause() == null) {
                handler = session.getCatalog().find("INFORMATION_SCHEMA").getHandler();
            }
            int timeout = session.getCapabilities();
            TableNameCollector nameCollector = new TableNameCollector(sqlCommand);
            // Only when no handler was chosen is one derived from the referenced table names, and
            // only then is access to those tables checked.
            if (handler == null) {
                handler = getHandler(nameCollector.getTableNames());
                checkAccess(sqlCommand, nameCollector.getTableNames());
            }
            // params stays null when the statement has a FROM clause or no column references.
            ExecutionOptions execOptions = handler.executeQuery(handler.prepare(sqlCommand, params), params, 0);
            try {
                ColumnMeta[] columnArray = ColumnFactory.fromResult(execOptions, timeout);
                ResultData resultTable;
                // A query over more than one table builds the result with the true flag; for one
                // table or none, the result is named after the target database.
                if (nameCollector.getTableNames().length > 1) {
                    resultTable = new ResultData(true, columnArray, execOptions);
                } else {
                    resultTable = new ResultData(targetDb.getName(), columnArray, execOptions);
                }
                return resultTable;
            } catch (Exception ex) {
                // If building the columns fails, the open result is closed, and a close error is
                // dropped so that the original exception is the one rethrown.
                if (execOptions != null) {
                    try {
                        execOptions.close();
                    } catch (Exception ignored) {
                    }
                }
                throw ex;
            }
        }
    }

    private ResultData buildSystemVariableResult(String varName) throws RSBException {
        if (varName == null) {
            throw new RSBException("Connection",
                    LocalizedMessages3.formatMessage("The function name cannot be null."));
        }
        ColumnMeta columnDefs[];
        // CONNECTION_ID has fixed columns; every other function gets its columns from the factory
        // by name.
        if (StringUtils.equalsIgnoreCase(SystemFunctions.CONNECTION_ID, varName)) {
            columnDefs = ColumnFactory.CONNECTION_ID_COLUMNS;
        } else {
            columnDefs = ColumnFactory.forFunction(varName);
        }
        // A function name matching none of the cases below leaves resultValue null and yields the
        // columns with no row.
        String resultValue = null;
        if (varName.equalsIgnoreCase(SystemFunctions.CONNECTION_ID)) {
            resultValue = session.getConnectionId();
        } else if (varName.equalsIgnoreCase(SystemFunctions.USER_NAME)) {
            resultValue = session.getState().user == null ? "" : session.getState().user.getName();
        } else if (varName.equalsIgnoreCase(SystemFunctions.DATABASE)) {
            // With no current database the value is the text NULL, not an empty value.
            resultValue = session.getState().database == null ? "NULL" : session.getState().database.getName();
        } else if (varName.equalsIgnoreCase(SystemFunctions.VERSION)) {
            resultValue = session.getServer().settings.get(VariableScope.SERVER_VERSION);
        } else if (varName.equalsIgnoreCase(SystemFunctions.IDENTITY)
                || varName.equalsIgnoreCase(SystemFunctions.LAST_INSERT_ID)) {
            // Both identity functions read the same last_insert_id entry from the server's session
            // values.
            resultValue = session.getServer().sessionValues.get("last_insert_id");
        } else if (varName.equalsIgnoreCase(SystemFunctions.USER_AT_HOST)) {
            resultValue = session.getState().user.getName() + "@" + session.getState().user.getHost();
        }
        if (resultValue != null) {
            RSBItem attributeData = ItemFactory.create();
            attributeData.setAttr(varName, resultValue);
            return new ResultData("", columnDefs, attributeData);
        }
        return new ResultData("", columnDefs);
    }

    private ResultData buildVariableResult(String varTarget, String varName) throws RSBException {
        // The single row stores the variable's value under its own name, in the scope named by
        // varTarget, such as GLOBAL.
        VariableScope variables = session.getServer().getVariables(varTarget);
        String varValue = variables.get(varName);
        ColumnMeta[] fields = ColumnFactory.forVariable(varName, session.getCapabilities());
        RSBItem data = ItemFactory.create();
        data.setAttr(varName, varValue);
        return new ResultData("", fields, data);
    }

    /**
     * Help is answered with the status columns and no rows; the statement itself is not read.
     */
    private ResultData buildEmptyResult(HelpStatement stmt) throws RSBException {
        ColumnMeta[] columns = ColumnFactory.STATUS_COLUMNS;
        return new ResultData("", columns);
    }

    private int executeAndGetId(SqlCommand sqlCommand, String targetDb) throws Exception {
        if (null == sqlCommand.getStatement()) {
            throw new RSBException("Connection",
                    LocalizedMessages3.formatMessage("The SQL text cannot be null."));
        }
        // The update runs on the resolved database's handler, after access to that database is
        // checked.
        Handler handler = getHandler(new String[]{targetDb});
        checkAccess(sqlCommand, new String[]{targetDb});
        return handler.executeUpdate(sqlCommand, null);
    }

    private void applySetVariables(SetStatement setCommand) throws RSBException {
        for (int i = 0; i < setCommand.getCount(); ++i) {
            String variableType = setCommand.getScope(i);
            String variableName = setCommand.getName(i);
            // Only string values are applied; an assignment with any other value type is passed
            // over.
            if (setCommand.getValue(i) instanceof String) {
                String variableValue = (String) setCommand.getValue(i);
                VariableScope scopeVars = session.getServer().getVariables(variableType);
                // User variables (scope @) are stored as given, without the settable check.
                if (variableType != null && variableType.equals("@")) {
                    scopeVars.set(variableName, variableValue);
                } else if (variableName.equalsIgnoreCase("NAMES")) {
                    // SET NAMES splits the value at dots, and only the first part is stored, into
                    // the client, results and connection charsets: "utf8.x" stores utf8. Three or
                    // more parts store an empty name.
                    String[] parts = StringUtils.split(variableValue, false, ".");
                    String setName = "";
                    String setValue = "";
                    if (parts.length == 1) {
                        setName = parts[0];
                    } else if (parts.length == 2) {
                        setName = parts[0];
                        setValue = parts[1];
                    }
                    scopeVars.set(VariableScope.CLIENT_CHARSET, setName);
                    scopeVars.set(VariableScope.RESULTS_CHARSET, setName);
                    scopeVars.set(VariableScope.CONNECTION_CHARSET, setName);
                } else if (variableName.equalsIgnoreCase("CHARACTER SET")) {
                    // CHARACTER SET sets the client and results charsets to the value but fixes
                    // the connection charset to utf8.
                    String charSet = variableValue;
                    scopeVars.set(VariableScope.CLIENT_CHARSET, charSet);
                    scopeVars.set(VariableScope.RESULTS_CHARSET, charSet);
                    scopeVars.set(VariableScope.CONNECTION_CHARSET, "utf8");
                } else if (variableName.equalsIgnoreCase("TRANSACTION")) {
                } else {
                    // Any other name must be settable in its scope, or the whole SET throws;
                    // assignments earlier in the same statement are already applied by then.
                    if (!scopeVars.isSettable(variableName)) {
                        throw new RSBException("Connection",
                                LocalizedMessages3.formatMessage("The variable \'{0}\' cannot be set.",
                                        new Object[]{variableName}));
                    }
                    // Setting the results charset to NULL (any case) is accepted but stores
                    // nothing.
                    if (!variableName.equalsIgnoreCase(VariableScope.RESULTS_CHARSET)
                            || !variableValue.equalsIgnoreCase("NULL")) {
                        scopeVars.set(variableName, variableValue);
                    }
                }
            }
        }
    }

    private static boolean isScopeIdentityCall(ColumnDefList<BaseNamedItem> columns) {
        // True only for a single select item named like the identity or last-insert-id function,
        // ignoring case; a null name gives false.
        if (columns.size() == 1) {
            String colName = columns.get(0).getName();
            if (colName != null
                    && (colName.equalsIgnoreCase(SystemFunctions.IDENTITY) || colName.equalsIgnoreCase(SystemFunctions.LAST_INSERT_ID))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for exactly one item that reads a system variable (@@name).
     */
    private static boolean isSingleLiteral(ColumnDefList<BaseNamedItem> columns) {
        if (columns.size() == 1) {
            return SqlCommand.variableOf(columns.get(0)) != null;
        }
        return false;
    }
}
