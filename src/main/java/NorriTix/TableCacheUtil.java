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
            connection.getLogger().log(3, "", "[ |Q-Id]\t[{1}|{2}] Reading the cache table: {0}", new String[] { sql, "META", "Cache " }, "META", "Cache ");
        }
        return store.execute(store.prepare(new SequencedItem(QueryRequest.parse(sql), 1)), parameters, 0);
    }

    /**
     * Drops the table when it exists (as DROP TABLE IF EXISTS, which not every cache database
     * reads).
     */
    public static void dropTable(DbConnection store, TableRef table) throws Exception {
        if (tableExists(store, table)) {
            run(store, "DROP TABLE " + SqlBuilder.quote(table.getTableName(), SqlType.DEFAULT));
        }
    }

    /**
     * Makes the table with the columns (named by their remarks), dropping the table there is
     * unless it is kept.
     */
    public static void createTable(DbConnection store, TableRef table, ColumnInfo[] columns, boolean keepExisting) throws Exception {
        if (tableExists(store, table)) {
            if (keepExisting) {
                return;
            }
            dropTable(store, table);
        }
        createTable(store, table, columns, null, null);
    }

    /**
     * Makes the table with the columns as CREATE kind TABLE (kind such as LOCAL TEMP, null for
     * none), the options given (null for none) after the columns.
     */
    public static void createTable(DbConnection store, TableRef table, ColumnInfo[] columns, String kind, String options) throws Exception {
        StringBuilder sql = new StringBuilder("CREATE ").append(kind == null ? "" : kind + " ").append("TABLE ")
                .append(SqlBuilder.quote(table.getTableName(), SqlType.DEFAULT)).append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append(SqlBuilder.quote(columns[i].getRemarks(), SqlType.DEFAULT)).append(' ')
                    .append(store instanceof LocalCache ? ((LocalCache) store).typeName(columns[i], false) : "VARCHAR(4000)");
        }
        run(store, sql.append(')').append(options == null ? "" : " " + options).toString());
    }

    /**
     * Copies the table with its rows under another name, made anew.
     */
    public static void copyTable(DbConnection store, TableRef source, TableRef target) throws Exception {
        createTable(store, target, store.getColumns(null, null, source.getTableName()), false);
        run(store, "INSERT INTO " + SqlBuilder.quote(target.getTableName(), SqlType.DEFAULT) + " SELECT * FROM "
                + SqlBuilder.quote(source.getTableName(), SqlType.DEFAULT));
    }

    private static void run(DbConnection store, String sql) throws Exception {
        store.execute(store.prepare(new SequencedItem(new QueryRequest(sql, null, null), 1)), new ParameterList(), 0).close();
    }
}
