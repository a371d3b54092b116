package NorriTix;

/**
 * Holds a request with the mode it is analyzed in (1 for its schema).
 */
public class QueryAnalyzer {
    private int mode;
    private QueryRequest request;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRequest(QueryRequest request) {
        this.request = request;
    }
}
