package NorriTix;

/**
 * SHOW what [FROM|IN name [FROM|IN database]] [LIKE 'pattern' | WHERE condition], where what is
 * one or more words such as TABLES, FULL COLUMNS, CREATE TABLE t or VARIABLES.
 */
public class ShowStatement extends BaseStatement {
    private String what = "";
    private ColumnDefList<String> sources = new ColumnDefList<String>();
    private String pattern;

    private ShowStatement() {
        super(null);
    }

    /**
     * Parses from the SHOW keyword.
     */
    public ShowStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        tks.expect("SHOW");
        StringBuilder words = new StringBuilder();
        while (tks.peek().isName() && !tks.peek().matches("FROM") && !tks.peek().matches("IN")
                && !tks.peek().matches("LIKE") && !tks.peek().matches("WHERE")) {
            KeywordToken tk = tks.next();
            words.append(words.length() > 0 ? " " : "");
            words.append(tk.type == TokenType.QuotedIdentifier ? SqlBuilder.quote(tk.text, SqlType.MYSQL) : tk.text);
            if (tks.peek().type == TokenType.Dot) {
                tks.next();
                words.append('.');
                KeywordToken part = tks.peek();
                words.append(part.type == TokenType.QuotedIdentifier ? SqlBuilder.quote(part.text, SqlType.MYSQL) : part.text);
                tks.next();
            }
        }
        if (words.length() == 0) {
            throw tks.error(Messages.get("Expected what to show."));
        }
        what = words.toString();
        while (tks.accept("FROM") || tks.accept("IN")) {
            String[] parts = ParameterCheck.splitQualifiedName(tks, dialect);
            if (table == null && parts[1] != null) {
                setTable(new TableRef(parts[0], parts[1], parts[2]));
            }
            sources.add(String.join(".", nonNull(parts)));
        }
        if (tks.accept("LIKE")) {
            if (tks.peek().type != TokenType.Str) {
                throw tks.error(Messages.get("Expected a pattern."));
            }
            pattern = tks.next().text;
        } else if (tks.accept("WHERE")) {
            criteria = dialect.parseCondition(tks);
        }
    }

    private static String[] nonNull(String[] parts) {
        return parts[0] != null ? parts : parts[1] != null ? new String[] { parts[1], parts[2] } : new String[] { parts[2] };
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append("SHOW ").append(what);
        for (String source : sources) {
            out.append(" FROM ").append(source);
        }
        if (pattern != null) {
            out.append(" LIKE '").append(out.getDialect().escapeQuoted(pattern, "'", "'")).append("'");
        }
        if (criteria != null) {
            out.append(" WHERE ").append(criteria);
        }
    }

    @Override
    public Object clone() {
        ShowStatement copy = new ShowStatement();
        copy.copyFrom(this);
        copy.what = what;
        copy.sources = (ColumnDefList<String>) sources.clone();
        copy.pattern = pattern;
        return copy;
    }

    /**
     * The words of what to show, as TABLES or FULL COLUMNS.
     */
    public String getWhat() {
        return what;
    }

    /**
     * The names after FROM or IN.
     */
    public ColumnDefList<String> getSources() {
        return sources;
    }

    /**
     * The LIKE pattern, or null.
     */
    public String getPattern() {
        return pattern;
    }
}
