package NorriTix;

/**
 * Statements on the tables of a cache database: whether one exists, its rows that a filter
 * selects, and dropping it.
 */
final class TableCacheUtil {
    private TableCacheUtil() {
    }

    /**
     * Whether the table exists: the cache database lists columns for it.
     */
    public static boolean tableExists(DbConnection store, TableRef table) throws Exception {
        ColumnInfo[] columns = store.getColumns(null, null, table.getTableName());
        return columns != null && columns.length > 0;
    }

    /**
     * The rows of the table that the filter (a WHERE condition with @p parameters, or empty for
     * all) selects; the query goes to the connection's log.
     */
    public static ExecutionOptions selectRows(ConnectionProperties connection, DbConnection store, TableRef table, String filter,
            ParameterList parameters) throws Exception {
        String sql = "SELECT * FROM " + SqlBuilder.create().append(table) + (StringUtils.isNullOrEmpty(filter) ? "" : " WHERE " + filter);
        if (connection != null && connection.getLogger() != null) {
            connection.getLogger().log(3, "", "[ |Q-Id]\t[META|Cache ] Reading the cache table: {0}", sql);
        }
        return store.execute(store.prepare(new SequencedItem(QueryRequest.parse(sql), 1)), parameters, 0);
    }

    public static void dropTable(DbConnection store, TableRef table) throws Exception {
        store.execute(store.prepare(new SequencedItem(QueryRequest.parse("DROP TABLE IF EXISTS " + SqlBuilder.create().append(table)), 1)),
                new ParameterList(), 0);
    }
}
