package NorriTix;

/**
 * The first rows of a result, at most the limit of them.
 */
public class LimitedResultSet extends DelegatingExecutionOptions {
    private final int limit;
    private int read;

    public LimitedResultSet(ExecutionOptions rows, int limit) {
        super(rows);
        this.limit = limit;
    }

    @Override
    public boolean next() throws Exception {
        if (read >= limit || !super.next()) {
            return false;
        }
        read++;
        return true;
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return delegate.getObjectAs(ordinal, sqlType);
    }
}
