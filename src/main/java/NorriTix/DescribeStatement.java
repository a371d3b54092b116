package NorriTix;

/**
 * DESCRIBE, DESC or EXPLAIN: of a table, with an optional column name or pattern, or of a query.
 */
public class DescribeStatement extends BaseStatement {
    private String keyword;
    private String column;
    private KeyMaterial query;

    private DescribeStatement() {
        super(null);
    }

    /**
     * Parses from the DESCRIBE, DESC or EXPLAIN keyword.
     */
    public DescribeStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        keyword = tks.next().text.toUpperCase();
        if (dialect.startsQuery(tks)) {
            query = dialect.parseQuery(tks);
            return;
        }
        setTable(dialect.parseTableName(tks));
        if (tks.peek().type == TokenType.Str || tks.peek().isName()) {
            column = tks.next().text;
        }
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append(keyword).append(" ");
        if (query != null) {
            out.append(query);
            return;
        }
        out.append(table);
        if (column != null) {
            out.append(" ").append(out.quote(column));
        }
    }

    @Override
    public Object clone() {
        DescribeStatement copy = new DescribeStatement();
        copy.copyFrom(this);
        copy.keyword = keyword;
        copy.column = column;
        copy.query = query == null ? null : (KeyMaterial) query.clone();
        return copy;
    }
}
