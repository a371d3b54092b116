/*
 * Parses a USE statement and stores the database name that follows. clone goes through the private
 * constructor with no dialect and then copyFrom, which copies the base state and the database
 * field.
 */
package NorriTix;

class UseStatement extends BaseStatement {
    private String database;

    public UseStatement(final AlterParser parser, final SqlDialectBase dialect) throws Exception {
        super(dialect);

        // Format: USE "MyDB"
        parser.expect("USE");

        ParameterCheck.check(this, parser);

        database = parser.next().text;

        // Rejects any tokens after the name, as in USE a b, and a token with null text.
        if (!parser.isAtEnd() || database == null)
            throw parser.error(Messages.get("Syntax error."));
    }

    private UseStatement() {
        super(null);
    }

    /**
     * Gets database name to use.
     *
     * @return database name.
     */
    public String getDatabase() {
        return this.database;
    }

    @Override
    public void accept(StatementVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        final UseStatement copy = new UseStatement();

        copy.copyFrom(this);

        return copy;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);

        // The cast requires source to be a UseStatement; any other subtype throws
        // ClassCastException.
        this.database = ((UseStatement) source).database;
    }
}
