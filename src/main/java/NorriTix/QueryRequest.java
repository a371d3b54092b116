package NorriTix;

/**
 * A SQL request: its text, the statement parsed from it, and what it does. CACHE and MEMORYQUERY
 * before a statement say how the request runs; the statement is the one that follows them.
 */
public class QueryRequest implements Cloneable {
    private final String text;
    private final BaseStatement statement;
    private final OperationType type;
    private boolean schemaQuery;
    private String cacheTable;
    private final java.util.List<String> cacheOptions = new java.util.ArrayList<String>();
    private QueryContext context;

    public QueryRequest(String text, BaseStatement statement, OperationType type) {
        this.text = text;
        this.statement = statement;
        this.type = type;
    }

    /**
     * Parses the text with the base dialect.
     */
    public static QueryRequest parse(String sql) throws Exception {
        SqlDialectBase dialect = new SqlDialectBase();
        AlterParser tks = new AlterParser(sql);
        OperationType type = null;
        BaseStatement statement;
        String cacheTable = null;
        java.util.List<String> cacheOptions = new java.util.ArrayList<String>();
        QueryContext context = null;
        if (tks.accept("CACHE")) {
            type = OperationType.CACHE;
            // CACHE BEGIN|COMMIT|ROLLBACK id: a transaction of CACHE statements, and
            // CACHE table RENAME TO name; else
            // CACHE [table [WITH option, ...]] [TRANSACTION id] [GETDELETED] query: the table the
            // rows are cached in, the transaction they join, and whether they are rows the source
            // deleted
            String command = null;
            String transaction = null;
            String newName = null;
            for (String c : new String[] { QueryContext.BEGIN, QueryContext.COMMIT, QueryContext.ROLLBACK }) {
                if (command == null && tks.accept(c)) {
                    command = c;
                    transaction = ParameterCheck.readNameOrString(tks);
                }
            }
            statement = null;
            int mark = tks.mark();
            if (command == null && !dialect.startsQuery(tks) && tks.peek().isName() && !tks.peek().matches("TRANSACTION")
                    && !tks.peek().matches("GETDELETED")) {
                cacheTable = ParameterCheck.readName(tks);
                if (tks.accept("RENAME")) {
                    tks.expect("TO");
                    command = QueryContext.RENAME;
                    newName = ParameterCheck.readName(tks);
                } else if (tks.accept("WITH")) {
                    do {
                        cacheOptions.add(ParameterCheck.readName(tks).toUpperCase());
                    } while (tks.accept(","));
                }
            }
            if (command == null) {
                if (tks.accept("TRANSACTION")) {
                    transaction = ParameterCheck.readNameOrString(tks);
                }
                boolean deleted = tks.accept("GETDELETED");
                if (!dialect.startsQuery(tks)) {
                    tks.rewind(mark);
                    cacheTable = null;
                    cacheOptions.clear();
                    transaction = null;
                    deleted = false;
                }
                statement = dialect.startsQuery(tks) ? dialect.readStatement(tks) : new RawTextStatement(tks, dialect);
                if (deleted) {
                    if (!(statement instanceof KeyMaterial)) {
                        throw tks.error(Messages.get("Expected a query after GETDELETED."));
                    }
                    statement = new DeletedStatement(dialect, (KeyMaterial) statement);
                }
            }
            context = new QueryContext(dialect);
            context.setStatement(statement);
            context.setSql(sql);
            context.setCommand(command);
            context.setTransactionId(transaction);
            context.setNewName(newName);
            context.setOptions(cacheOptions);
            if (cacheTable != null) {
                context.setTable(new TableRef(null, null, cacheTable));
            } else if (statement != null) {
                context.setTable(statement.getTable());
            }
        } else if (tks.accept("MEMORYQUERY")) {
            type = OperationType.MEMORYQUERY;
            statement = dialect.readStatement(tks);
        } else {
            statement = dialect.readStatement(tks);
            type = statement.getType();
        }
        tks.accept(";");
        if (!tks.isAtEnd()) {
            throw tks.error(Messages.get("Expected the end of the statement."));
        }
        QueryRequest request = new QueryRequest(sql, statement, type);
        request.cacheTable = cacheTable;
        request.cacheOptions.addAll(cacheOptions);
        request.context = context;
        return request;
    }

    /**
     * The request of the SQL text as it is, not parsed, for a connection that runs SQL text (a
     * cache database).
     */
    public static QueryRequest fromSql(String sql) {
        return new QueryRequest(sql, null, null);
    }

    /**
     * What a CACHE statement says around its query (QueryContext), or null for other requests.
     */
    public QueryContext getContext() {
        return context;
    }

    public String getText() {
        return text;
    }

    /**
     * The SELECT of the request, or null when it is no SELECT.
     */
    public SelectListSource getSelect() {
        return statement instanceof SelectListSource ? (SelectListSource) statement : null;
    }

    /**
     * The query of the request, SELECT or UNION, or null.
     */
    public KeyMaterial getQuery() {
        return statement instanceof KeyMaterial ? (KeyMaterial) statement : null;
    }

    /**
     * CACHE when the request runs against the cache, else null.
     */
    public String getCacheOption() {
        return type == OperationType.CACHE ? "CACHE" : null;
    }

    /**
     * The table a CACHE statement names for its rows, or null for the table the query reads.
     */
    public String getCacheTable() {
        return cacheTable;
    }

    /**
     * The options after WITH in a CACHE statement, in capitals (TRUNCATE, DROPEXISTING,
     * KEEPSCHEMA, SCHEMAONLY).
     */
    public java.util.List<String> getCacheOptions() {
        return cacheOptions;
    }

    /**
     * The CREATE LOCAL VIEW of the request, or null.
     */
    public CreateViewStatement getCreateLocalView() {
        return statement instanceof CreateViewStatement && !((CreateViewStatement) statement).isAlter() ? (CreateViewStatement) statement : null;
    }

    /**
     * The ALTER LOCAL VIEW of the request, or null.
     */
    public CreateViewStatement getAlterLocalView() {
        return statement instanceof CreateViewStatement && ((CreateViewStatement) statement).isAlter() ? (CreateViewStatement) statement : null;
    }

    /**
     * The DROP of the request, or null.
     */
    public DropStatement getDropStatement() {
        return statement instanceof DropStatement ? (DropStatement) statement : null;
    }

    public BaseStatement getStatement() {
        return statement;
    }

    /**
     * What the request does, or null for a statement that neither reads nor changes rows.
     */
    public OperationType getType() {
        return type;
    }

    /**
     * Whether only the columns are asked for, with no rows; the engine marks such requests.
     */
    public boolean isSchemaQuery() {
        return schemaQuery;
    }

    public void setSchemaQuery(boolean schemaQuery) {
        this.schemaQuery = schemaQuery;
    }

    /**
     * The statement the rows are read from; its table is the one read.
     */
    public BaseStatement getSource() {
        return statement;
    }

    /**
     * The statement whose table the request writes or describes.
     */
    public BaseStatement getTarget() {
        return statement;
    }

    /**
     * The EXEC or CALL statement of a procedure call.
     */
    public BaseStatement getProcedure() {
        return isProcedureCall() ? statement : null;
    }

    public boolean isProcedureCall() {
        return type == OperationType.CALL;
    }

    /**
     * The name of the table or procedure the statement names.
     */
    public String getName() {
        return statement == null ? null : statement.getTableName();
    }

    public String getTableName() {
        return getName();
    }

    /**
     * The statement whose columns are a select list: a SELECT, or an INSERT (its columns with
     * their values); else null.
     */
    public BaseStatement getSelectList() {
        return statement instanceof SelectListSource || statement instanceof InsertCommand ? statement : null;
    }

    /**
     * A copy with a copy of the statement, which can be rewritten without touching this one.
     */
    @Override
    public Object clone() {
        QueryRequest copy = new QueryRequest(text, statement == null ? null : (BaseStatement) statement.clone(), type);
        copy.cacheTable = cacheTable;
        copy.cacheOptions.addAll(cacheOptions);
        copy.context = context;
        copy.schemaQuery = schemaQuery;
        return copy;
    }
}
