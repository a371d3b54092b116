package NorriTix;

/**
 * An INSERT into the statement's table built from options rather than parsed: the rows come from a
 * SubQuerySource, or are the items of its options.
 */
public class InsertStatement extends BaseStatement {
    private AbstractRequestOptions options;

    public InsertStatement(SqlDialectBase dialect) {
        super(dialect);
    }

    public AbstractRequestOptions getOptions() {
        return options;
    }

    public void setSource(AbstractRequestOptions options) {
        this.options = options;
    }

    @Override
    public Object clone() {
        InsertStatement copy = new InsertStatement(dialect);
        copy.copyFrom(this);
        copy.options = options;
        return copy;
    }
}
