package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * For AutoCache queries, the loading of the tables of its request into the connection's cache
 * database, unless they were loaded less than tolerance seconds ago or the connection is Offline.
 * The CACHE statement (isCache) is CacheStatement.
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

    /**
     * The loading of an AutoCache query runs inside that query, behind its licence check; the
     * CACHE statement has its own.
     */
    @Override
    protected void checkLicense() throws Exception {
        if (isCache) {
            super.checkLicense();
        }
    }

    @Override
    protected ExecutionOptions buildResult() throws Exception {
        LocalCache cache = connection.getLocalCache();
        if (!connection.getBoolean("Offline", false)) {
            for (TableRef table : request.getSelect().getTables()) {
                java.sql.Timestamp loaded = cache.getLastRunTime(table.getTableName());
                if (loaded == null || System.currentTimeMillis() - loaded.getTime() >= tolerance * 1000L) {
                    ExecutionOptions rows = live("SELECT * FROM " + SqlBuilder.quote(table.getTableName(), SqlType.DEFAULT));
                    try {
                        cache.store(table.getTableName(), rows, List.of("TRUNCATE"));
                    } finally {
                        rows.close();
                    }
                }
            }
        }
        return new InMemoryResultSet(connection, new ColumnInfo[0], new ArrayList<Object[]>());
    }

    /**
     * The rows of the query from the live source, run from the step after the licence check, as
     * this command has passed it.
     */
    private ExecutionOptions live(String sql) throws Exception {
        SchemaQueryHandler command = new SchemaQueryHandler();
        command.setConnection(connection);
        command.setCommandType(1);
        command.setQuery(QueryRequest.parse(sql));
        command.setParameters(parameters);
        command.setCacheMode(QueryCommandBase.MODE_DIRECT);
        command.initialize();
        return command.transform(command.buildResult());
    }
}
