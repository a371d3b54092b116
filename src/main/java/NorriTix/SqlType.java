package NorriTix;

/**
 * A flavour of SQL text, by the quotes it puts around names, and whether parameters are written
 * resolved, as the values they are bound to.
 */
public final class SqlType {
    public static final SqlType DEFAULT = new SqlType("[", "]", false);
    public static final SqlType SQLITE = new SqlType("\"", "\"", false);
    public static final SqlType MYSQL = new SqlType("`", "`", false);
    /** Every name in brackets, plain words too: the statements LocalCache runs keep their case. */
    public static final SqlType QUOTED = new SqlType("[", "]", true);

    private final String open;
    private final String close;
    private final boolean quoteAll;
    private boolean resolved;

    private SqlType(String open, String close, boolean quoteAll) {
        this.open = open;
        this.close = close;
        this.quoteAll = quoteAll;
    }

    /**
     * A copy of the flavour, which can be set apart from it.
     */
    public SqlType copy() {
        SqlType copy = new SqlType(open, close, quoteAll);
        copy.resolved = resolved;
        return copy;
    }

    public boolean isQuoteAll() {
        return quoteAll;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    /**
     * The flags of the columns of a table written in these flavours, the tables the driver writes
     * to a database: numbers are signed, there is no currency type, and a column is writable,
     * though a write is not sure to succeed.
     */
    public boolean isSigned() {
        return true;
    }

    public boolean isCurrency() {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isWritable() {
        return true;
    }

    public boolean isDefinitelyWritable() {
        return false;
    }

    /**
     * The name in this flavour's quotes, a closing quote inside it doubled.
     */
    public String quoteIdentifier(String name) {
        return open + name.replace(close, close + close) + close;
    }
}
