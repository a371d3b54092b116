package NorriTix;

/**
 * A SQL request: its text, the statement parsed from it, and what it does. CACHE and MEMORYQUERY
 * before a statement say how the request runs; the statement is the one that follows them.
 */
public class QueryRequest implements Cloneable {
    private final String text;
    private final BaseStatement statement;
    private final OperationType type;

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
        if (tks.accept("CACHE")) {
            type = OperationType.CACHE;
            statement = dialect.startsQuery(tks) ? dialect.readStatement(tks) : new RawTextStatement(tks, dialect);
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
        return new QueryRequest(sql, statement, type);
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
     * The CREATE LOCAL VIEW of the request, or null.
     */
    public CreateViewStatement getCreateLocalView() {
        return statement instanceof CreateViewStatement ? (CreateViewStatement) statement : null;
    }

    /**
     * The ALTER LOCAL VIEW of the request; null, as the SQL parser reads no ALTER LOCAL VIEW.
     */
    public CreateViewStatement getAlterLocalView() {
        return null;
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
     * A copy with a copy of the statement, which can be rewritten without touching this one.
     */
    @Override
    public Object clone() {
        return new QueryRequest(text, statement == null ? null : (BaseStatement) statement.clone(), type);
    }
}
