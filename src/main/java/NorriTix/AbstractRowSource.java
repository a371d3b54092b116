package NorriTix;

import rssbus.RSBException;

/**
 * A command that runs one SQL statement on a connection and gives its rows. execute runs the
 * steps in order: validateConnection, checkLicense, initialize, buildResult and transform. Tests
 * begin behind the licence check by running the steps that follow it.
 */
public abstract class AbstractRowSource {
    /**
     * The connection the statement runs on; its settings are read through the same object.
     */
    protected ProviderConnection connection;
    protected ProviderConnection settings;

    /**
     * The provider of the connection's tables and procedures.
     */
    protected ScriptProvider provider;
    protected ScriptProvider capabilities;

    /**
     * The request being run, under both names its commands read it by.
     */
    protected QueryRequest request;
    protected QueryRequest query;
    protected QueryRequest statement;

    protected ParameterList parameters = new ParameterList();

    /**
     * The fetch options the rows are read with, and the kind of command (1 for a statement).
     */
    protected int control;
    protected int fetchOptions;
    protected int commandType;

    /**
     * The procedure a CALL or EXEC names, or ExecSp's first argument.
     */
    protected TableRef procedure;

    /**
     * The prepared source of a table-valued function, a memory query or a view statement.
     */
    protected SequencedSource rowSource;
    protected SequencedSource preparedStatement;
    protected SequencedSource statementId;

    /**
     * Whether the request aggregates its rows, and the context its aggregates are worked out in.
     */
    protected boolean aggregating;
    protected RequestContext aggregator;

    protected boolean memoryQuery;
    protected boolean isViewStatement;

    /**
     * Whether validateConnection checks that the provider allows the statement; on unless the
     * command is told otherwise.
     */
    protected boolean checkPermissions = true;

    /**
     * The date context rows are built with.
     */
    protected DateContext source;

    public void setConnection(ProviderConnection connection) {
        this.connection = connection;
        this.settings = connection;
        this.source = connection;
        this.provider = connection == null ? null : connection.getProvider();
        this.capabilities = provider;
    }

    public ProviderConnection getSettings() {
        return settings;
    }

    /**
     * Takes the request, and notes whether it is a memory query or a local view statement.
     */
    public void setQuery(QueryRequest request) {
        this.request = request;
        this.query = request;
        this.statement = request;
        memoryQuery = request != null && request.getType() == OperationType.MEMORYQUERY;
        isViewStatement = request != null && (request.getCreateLocalView() != null || request.getAlterLocalView() != null
                || request.getDropStatement() != null && "LOCAL VIEW".equalsIgnoreCase(request.getDropStatement().getObjectType()));
    }

    public QueryRequest getQuery() {
        return query;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public void setFetchMode(int fetchMode) {
        this.control = fetchMode;
        this.fetchOptions = fetchMode;
    }

    public void setParameters(ParameterList parameters) {
        this.parameters = parameters == null ? new ParameterList() : parameters;
    }

    public ParameterList getParameters() {
        return parameters;
    }

    /**
     * Runs the command with the parameters: every step, the licence check among them.
     */
    public ExecutionOptions execute(ParameterList parameters) throws Exception {
        setParameters(parameters);
        validateConnection();
        checkLicense();
        initialize();
        return transform(buildResult());
    }

    /**
     * Takes the request as the command's query and prepares it.
     */
    public void execute(QueryRequest request) throws Exception {
        setQuery(request);
        prepare();
    }

    /**
     * Works out what the request does: whether it is a procedure call, and whether it aggregates.
     */
    public void prepare() throws Exception {
        if (request == null) {
            throw new RSBException("Statement", "No statement to execute.");
        }
        BaseStatement parsed = request.getStatement();
        if (parsed instanceof KeyMaterial) {
            // name the formulas of the select list by their text, as the result's labels
            new RuleNormalizer(new QueryOptions(NormalizationRule.FormulaAlias), null, new java.util.ArrayList<Exception>()).normalize(parsed);
        }
        if (parsed instanceof ParsedStatement) {
            procedure = parsed.getTable();
        }
        aggregating = parsed instanceof SelectListSource && QueryConnector.isAggregate((SelectListSource) parsed);
        if (aggregating) {
            // a constant with no alias is named as the ungrouped path names it, by its label
            ColumnDefList columns = parsed.getColumns();
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i) instanceof NamedExpression && !((NamedExpression) columns.get(i)).hasAlias()) {
                    columns.set(i, AnonymousAliasRule.withAlias((NamedExpression) columns.get(i), QueryConnector.labelOf((NamedExpression) columns.get(i))));
                }
            }
            aggregator = new RequestContext(connection, parameters, parsed);
        }
    }

    /**
     * Same as prepare; the name the schema handler starts with.
     */
    protected void prepareQuery() throws Exception {
        prepare();
    }

    protected void validateConnection() throws Exception {
        if (connection == null) {
            throw new RSBException("Statement", "The statement has no connection.");
        }
        if (connection.isClosed()) {
            throw new RSBException("Statement", "The connection is closed.");
        }
    }

    /**
     * The licence check: an unlicensed connection ends the command in the licence error.
     */
    protected void checkLicense() throws Exception {
        if (!connection.isLicensed()) {
            reportLicenseError();
        }
    }

    protected void reportLicenseError() throws Exception {
        throw new RSBException("License", LicenseChecker.getLicenseDesc());
    }

    /**
     * Drops what a previous run left: the prepared statement and the row source.
     */
    protected void clearResults() {
        preparedStatement = null;
        rowSource = null;
    }

    /**
     * Binds the request to the table it names; nothing here.
     */
    protected void bindTable() throws Exception {
    }

    protected void initialize() throws Exception {
        prepare();
    }

    /**
     * The rows of the command.
     */
    protected abstract ExecutionOptions buildResult() throws Exception;

    /**
     * The rows as the command hands them out; as they are unless a command changes them.
     */
    protected ExecutionOptions transform(ExecutionOptions rows) throws Exception {
        return rows;
    }

    /**
     * 1 when the request reads, 2 when it writes (insert, update, delete).
     */
    protected int getAccessFlags() {
        OperationType type = request == null ? null : request.getType();
        return type == OperationType.INSERT || type == OperationType.UPSERT || type == OperationType.UPDATE
                || type == OperationType.DELETE ? 2 : 1;
    }

    /**
     * The connection statements of this command are prepared and run on.
     */
    protected DbConnection getConnection() throws Exception {
        return new QueryConnector(connection, settings.getProviderName());
    }

    protected int getPageSize() {
        return settings.getInt("PageSize", 0);
    }

    /**
     * The table the request reads, or null.
     */
    protected TableRef getTableRef() {
        BaseStatement statement = request == null ? null : request.getStatement();
        return statement == null ? null : statement.getTable();
    }

    protected void close() throws Exception {
    }
}
