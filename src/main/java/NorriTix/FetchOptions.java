package NorriTix;

/**
 * The options a result's rows are fetched with (ExecutionOptions.setOptions): how many rows a
 * fetch reads.
 */
public class FetchOptions {
    private final int fetchSize;

    public FetchOptions(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public int getFetchSize() {
        return fetchSize;
    }
}
