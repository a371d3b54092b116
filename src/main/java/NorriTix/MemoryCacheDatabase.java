package NorriTix;

/**
 * The query cache database (QueryCache): SQLite in memory, or at QueryCacheLocation.
 */
public class MemoryCacheDatabase {
    private DbConnectionHandle connection;

    public void setConnection(DbConnectionHandle connection) {
        this.connection = connection;
    }

    public DbConnectionHandle getConnection() {
        return connection;
    }
}
