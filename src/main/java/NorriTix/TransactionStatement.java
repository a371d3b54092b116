package NorriTix;

/**
 * A transaction or lock statement: BEGIN, COMMIT, ROLLBACK, END, LOCK or UNLOCK, whose keyword is
 * read before it is made, with the words that follow it.
 */
public class TransactionStatement extends BaseStatement {
    private String words;

    private TransactionStatement() {
        super(null);
    }

    /**
     * Parses what follows the keyword.
     */
    public TransactionStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        words = ParameterCheck.readRest(tks);
    }

    @Override
    public Object clone() {
        TransactionStatement copy = new TransactionStatement();
        copy.copyFrom(this);
        copy.words = words;
        return copy;
    }
}
