package NorriTix;

/**
 * The most rows a result gives (ExecutionOptions.setLimit), after the rows it skips first.
 */
public class RowLimit {
    private final int offset;
    private final int count;

    public RowLimit(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }
}
