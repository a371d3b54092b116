package NorriTix;

/**
 * A session of the daemon: the capability flags its client and the daemon share, and the
 * connection whose properties its commands read.
 */
class QuerySession {
    private final int sessionFlags;
    private final AbstractConnection connection;

    public QuerySession(int sessionFlags, AbstractConnection connection) {
        this.sessionFlags = sessionFlags;
        this.connection = connection;
    }

    public int getSessionFlags() {
        return sessionFlags;
    }

    public AbstractConnection getConnection() {
        return connection;
    }
}
