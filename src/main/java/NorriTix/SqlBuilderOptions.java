package NorriTix;

/**
 * How a SqlBuilder writes a statement. Values are written inline, as literals in the SQL text:
 * this builder writes them no other way, and a caller that needs the text to run as it stands
 * says so with setInlineValues(true).
 */
public class SqlBuilderOptions {
    private boolean inlineValues = true;

    public void setInlineValues(boolean inlineValues) {
        this.inlineValues = inlineValues;
    }
}
