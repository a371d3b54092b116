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
