package NorriTix;

/**
 * What a CACHE statement is set up with: the source and destination the status table names
 * (the connection's catalog and schema), flags and the request.
 */
public class CacheSetup {
    private String source;
    private String target;
    private int flags;
    private QueryRequest query;

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setQuery(QueryRequest query) {
        this.query = query;
    }
}
