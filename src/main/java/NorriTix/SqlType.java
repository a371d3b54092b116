package NorriTix;

/**
 * A flavour of SQL text, by the quotes it puts around names.
 */
public enum SqlType {
    DEFAULT("[", "]"),
    SQLITE("\"", "\""),
    MYSQL("`", "`");

    private final String open;
    private final String close;

    SqlType(String open, String close) {
        this.open = open;
        this.close = close;
    }

    /**
     * The name in this flavour's quotes, a closing quote inside it doubled.
     */
    public String quoteIdentifier(String name) {
        return open + name.replace(close, close + close) + close;
    }
}
