package NorriTix;

/**
 * CREATE [LOCAL] VIEW [IF NOT EXISTS] v AS query, or ALTER [LOCAL] VIEW v AS query. A LOCAL VIEW
 * lives with the connection and not in the data source.
 */
public class CreateViewStatement extends BaseStatement implements SubqueryCondition {
    private boolean local;
    private boolean alter;
    private boolean ifNotExists;
    private KeyMaterial query;

    private CreateViewStatement(SqlDialectBase dialect) {
        super(dialect);
    }

    /**
     * Parses from the CREATE or ALTER keyword.
     */
    public CreateViewStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        alter = tks.accept("ALTER");
        if (!alter) {
            tks.expect("CREATE");
        }
        local = tks.accept("LOCAL");
        tks.expect("VIEW");
        if (!alter && tks.accept("IF")) {
            tks.expect("NOT");
            tks.expect("EXISTS");
            ifNotExists = true;
        }
        setTable(dialect.parseTableName(tks));
        tks.expect("AS");
        query = dialect.parseQuery(tks);
    }

    /**
     * True for ALTER VIEW.
     */
    public boolean isAlter() {
        return alter;
    }

    @Override
    public KeyMaterial getQuery() {
        return query;
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append(alter ? "ALTER " : "CREATE ").append(local ? "LOCAL VIEW " : "VIEW ").append(ifNotExists ? "IF NOT EXISTS " : "")
                .append(table).append(" AS ").append(query);
    }

    @Override
    public Object clone() {
        CreateViewStatement copy = new CreateViewStatement(dialect);
        copy.copyFrom(this);
        copy.local = local;
        copy.alter = alter;
        copy.ifNotExists = ifNotExists;
        copy.query = query;
        return copy;
    }
}
