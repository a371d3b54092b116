package NorriTix;

/**
 * A connection a pool lends: the engine's connection, made by the first user that takes it, under
 * the key of its pool and a handle of its own, with the time it expires while idle.
 */
public class PooledConnection {
    private String key;
    private final String handle;
    private ProviderConnection connection;
    private long expiry = -1;
    private boolean lent;

    public PooledConnection(String key, String handle) {
        this.key = key;
        this.handle = handle;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHandle() {
        return handle;
    }

    public ProviderConnection getConnection() {
        return connection;
    }

    public void setConnection(ProviderConnection connection) {
        this.connection = connection;
    }

    /**
     * Marks the connection as lent to a user.
     */
    public void lend() {
        lent = true;
    }

    public boolean isLent() {
        return lent;
    }

    /**
     * Valid while its engine connection, if it has one, is open.
     */
    public boolean isValid() {
        return connection == null || !connection.isClosed();
    }

    /**
     * Makes the connection ready to be lent again.
     */
    public void reset() {
        lent = false;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void close() {
        if (connection != null) {
            connection.close();
        }
    }
}
