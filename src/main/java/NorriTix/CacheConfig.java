package NorriTix;

/**
 * Where cached tables are kept: the provider (JDBC driver) and connection string of the cache.
 */
public class CacheConfig {
    public String provider;
    public String connectionString;

    public CacheConfig(String provider, String connectionString) {
        this.provider = provider;
        this.connectionString = connectionString;
    }

    public String getProvider() {
        return provider;
    }

    public String getConnectionString() {
        return connectionString;
    }
}
