package NorriTix;

import rssbus.RSBException;

/**
 * Loads the tables of its request into the cache of AutoCache queries, unless they were loaded
 * less than tolerance seconds ago. The cache databases (CacheProvider, CacheConnection) are not
 * part of the build yet, so running it fails with that error.
 */
public class CacheCommand extends AbstractRowSource {
    public int tolerance = 600;
    public CacheConfig cacheConfig;
    private final boolean isCache;
    private int mode;

    public CacheCommand(boolean isCache) {
        this.isCache = isCache;
    }

    public void setRequest(QueryRequest request) {
        setQuery(request);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void prepare() throws Exception {
        super.prepare();
        if (cacheConfig == null) {
            cacheConfig = new CacheConfig(null, null);
        }
    }

    @Override
    protected ExecutionOptions buildResult() throws Exception {
        throw new RSBException("Cache", "AutoCache needs a cache database, which this build does not hold.");
    }
}
