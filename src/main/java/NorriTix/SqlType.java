package NorriTix;

/**
 * A flavour of SQL text, by the quotes it puts around names.
 */
public enum SqlType {
    DEFAULT("[", "]"),
    SQLITE("\"", "\""),
    MYSQL("`", "`"),
    /** Every name in brackets, plain words too: the statements LocalCache runs keep their case. */
    QUOTED("[", "]");

    private final String open;
    private final String close;

    SqlType(String open, String close) {
        this.open = open;
        this.close = close;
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
