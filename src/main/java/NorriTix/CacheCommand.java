package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The CACHE statement (isCache), which writes the rows of its query into the connection's cache
 * database and returns one row telling how that went; or, for AutoCache queries, the loading of
 * the tables of its request into the cache, unless they were loaded less than tolerance seconds
 * ago or the connection is Offline.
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
        if (!isCache) {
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
        SelectListSource select = request.getSelect();
        String table = StringUtils.defaultIfEmpty(request.getCacheTable(), select.getTableName());
        int affected = 0;
        Exception error = null;
        ExecutionOptions rows = live(SqlBuilder.create().append((BaseStatement) select).getSql());
        // the WITH options, and those CacheOptions sets (DropExisting, TruncateTableData, AlterSchema)
        List<String> options = new ArrayList<String>(request.getCacheOptions());
        ReplicationOptions settings = connection.getCacheManager().getCacheSettings();
        if (settings.dropExisting) {
            options.add("DROPEXISTING");
        }
        if (settings.truncateTableData) {
            options.add("TRUNCATE");
        }
        if (!settings.alterSchema) {
            options.add("KEEPSCHEMA");
        }
        try {
            affected = cache.store(table, rows, options);
        } catch (Exception ex) {
            error = ex;
            cache.setStatus(table, 0, ex);
        } finally {
            rows.close();
        }
        List<Object[]> result = new ArrayList<Object[]>();
        result.add(new Object[] {null, Integer.valueOf(affected), error == null ? null : "", error == null ? null : StringUtils.describe(error)});
        ColumnInfo[] columns = {new ColumnInfo("LAST_RECORD_MAX_TIME", 93, 0), new ColumnInfo("AFFECTED_ROWS", 4, 0),
                new ColumnInfo("LAST_ERROR_CODE", 12, 50), new ColumnInfo("LAST_ERROR_MESSAGE", 12, 2000)};
        return new InMemoryResultSet(connection, columns, result);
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
