package NorriTix;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache database of a connection: the tables CACHE statements and AutoCache queries fill, and
 * the CDATA_SYNC_STATUS table that tells when each was filled (in the latest of its versions, into
 * which rows of an older version's table move). Offline queries read their tables from it. As a
 * DbConnection it runs the status tables' statements and the transactions of CACHE statements,
 * as a BulkTransfer it writes their rows, as an ExecutionHost the rows of UPSERT statements.
 */
public class LocalCache implements DbConnection, BulkTransfer, ExecutionHost {
    /**
     * The status table, one row a cached table.
     */
    public static final String STATUS_TABLE = "CDATA_SYNC_STATUS";

    /**
     * The statements LocalCache writes from their parts, every name in quotes.
     */
    private static final SqlDialectBase NAMES = new SqlDialectBase() {
        @Override
        public SqlType getSqlType() {
            return SqlType.QUOTED;
        }
    };

    /**
     * A rename as InsertStatement writes it (CacheStatement): ALTER TABLE t RENAME TO name.
     */
    private static final java.util.regex.Pattern RENAME = java.util.regex.Pattern.compile("ALTER TABLE \\[?(.+?)\\]? RENAME TO \\[?(.+?)\\]?");

    /**
     * A subquery's start.
     */
    private static final java.util.regex.Pattern SUBQUERY = java.util.regex.Pattern.compile("\\(\\s*SELECT\\b", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * In a statement the table after FROM or JOIN (the word, the table, its alias if it has one),
     * a name, a string or a parenthesis.
     */
    private static final java.util.regex.Pattern PART = java.util.regex.Pattern.compile("\\b(FROM|JOIN)\\s+\\[([^\\]]*)\\](?:\\s+AS\\s+\\[([^\\]]*)\\])?|\\[[^\\]]*\\]|'[^']*'|[()]", java.util.regex.Pattern.CASE_INSENSITIVE);

    private final ProviderConnection settings;
    protected DbConnectionHandle handle;
    private String quote;
    private boolean mysql;
    private boolean derby;
    private boolean sqlite;
    private DbConnectionHandle maker;
    private final List<String> made = new ArrayList<String>();
    /** The tables that stood at BEGIN and were made anew in the transaction, kept as name_aside until it ends (MariaDB). */
    private final List<String> aside = new ArrayList<String>();
    private PreparedStatement deleteByKey;
    private final List<Integer> keyColumns = new ArrayList<Integer>();

    /**
     * @param settings The connection whose cache settings say where the cache is.
     * @param handle The cache database, or null for the one the settings name.
     */
    public LocalCache(ProviderConnection settings, DbConnectionHandle handle) {
        this.settings = settings;
        this.handle = handle;
    }

    /**
     * The open connection to the cache database.
     */
    public Connection getConnection() throws Exception {
        if (handle == null) {
            QueryCacheManager manager = settings.getCacheManager();
            manager.validateSettings();
            if (StringUtils.isNullOrEmpty(manager.getConnectionString())) {
                throw ExceptionFactory.create("ConnectionException", "The Cache Connection property was not set.");
            }
            handle = new DbConnectionHandle(manager.getCacheDriver(), manager.getConnectionString());
        }
        handle.open();
        Connection c = handle.getConnection();
        if (quote == null) {
            DatabaseMetaData md = c.getMetaData();
            String product = md.getDatabaseProductName().toLowerCase();
            mysql = product.contains("mysql") || product.contains("mariadb");
            derby = product.contains("derby");
            sqlite = product.contains("sqlite");
            quote = md.getIdentifierQuoteString().trim();
        }
        return c;
    }

    /**
     * The name in the cache database's quotes.
     */
    public String quote(String name) throws Exception {
        getConnection();
        return quote + name.replace(quote, quote + quote) + quote;
    }

    /**
     * Whether the cache holds the table.
     */
    public boolean hasTable(String table) throws Exception {
        return findTable(table) != null;
    }

    /**
     * The table's name as the cache database holds it, or null when it holds no such table.
     */
    private String findTable(String table) throws Exception {
        try (ResultSet rs = getConnection().getMetaData().getTables(null, null, null, new String[] {"TABLE"})) {
            while (rs.next()) {
                if (table.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return rs.getString("TABLE_NAME");
                }
            }
        }
        return null;
    }

    /**
     * The table's name as the cache database holds it, or as given when it holds no such table.
     */
    private String cached(String table) throws Exception {
        String name = findTable(table);
        return name == null ? table : name;
    }

    /**
     * Writes the rows into the table, made from their columns when the cache lacks it. A table
     * with key columns has its rows replaced by key; without keys rows are added. A table the cache
     * holds gets the columns it lacks. The options are those after WITH: DROPEXISTING drops the
     * table first, TRUNCATE empties it, KEEPSCHEMA adds no column (and leaves out the values of
     * those it lacks), SCHEMAONLY makes the table and writes no row.
     * @return The number of rows written.
     */
    public int store(String table, ExecutionOptions rows, List<String> options) throws Exception {
        Connection c = getConnection();
        ColumnInfo[] columns = rows.getColumns();
        List<ColumnInfo> writable = java.util.Arrays.asList(columns);
        String name = findTable(table);
        // a table dropped to be made anew counts as made in the transaction if it was so before, or is set aside
        boolean stood = name != null && options.contains("DROPEXISTING") && !made.remove(quote(name));
        // MariaDB's DROP TABLE commits, so in a transaction the table that stood is set aside
        boolean setAside = stood && mysql && !c.getAutoCommit();
        if (name != null && options.contains("DROPEXISTING")) {
            execute(setAside ? "RENAME TABLE " + quote(name) + " TO " + quote(name + "_aside") : "DROP TABLE " + quote(name));
            if (setAside) {
                aside.add(name);
            }
            name = null;
        }
        List<String> keys = new ArrayList<String>();
        for (ColumnInfo column : columns) {
            if (column.isSigned()) {
                keys.add(column.getRemarks());
            }
        }
        if (name == null) {
            name = table;
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(name)).append(" (");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(quote(columns[i].getRemarks())).append(' ')
                        .append(typeName(columns[i], keys.contains(columns[i].getRemarks())));
            }
            if (!keys.isEmpty()) {
                sql.append(", PRIMARY KEY (");
                for (int i = 0; i < keys.size(); i++) {
                    sql.append(i > 0 ? ", " : "").append(quote(keys.get(i)));
                }
                sql.append(')');
            }
            execute(sql.append(')').toString());
            if (stood && !setAside) {
                made.remove(quote(name));
            }
        } else {
            // columns the table lacks are added, unless the schema is kept; those it still lacks
            // are not written
            List<String> present = new ArrayList<String>();
            try (ResultSet rs = c.getMetaData().getColumns(mysql ? c.getCatalog() : null, null, name, null)) {
                while (rs.next()) {
                    present.add(rs.getString("COLUMN_NAME").toLowerCase());
                }
            }
            List<ColumnInfo> kept = new ArrayList<ColumnInfo>();
            for (ColumnInfo column : columns) {
                if (!present.contains(column.getRemarks().toLowerCase()) && !options.contains("KEEPSCHEMA")) {
                    execute("ALTER TABLE " + quote(name) + " ADD " + quote(column.getRemarks()) + " " + typeName(column, false));
                    present.add(column.getRemarks().toLowerCase());
                }
                if (present.contains(column.getRemarks().toLowerCase())) {
                    kept.add(column);
                }
            }
            writable = kept;
            if (options.contains("TRUNCATE")) {
                execute("DELETE FROM " + quote(name));
            }
        }
        int affected = 0;
        if (!options.contains("SCHEMAONLY")) {
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(quote(name)).append(" (");
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < writable.size(); i++) {
                insert.append(i > 0 ? ", " : "").append(quote(writable.get(i).getRemarks()));
                values.append(i > 0 ? ", ?" : "?");
            }
            insert.append(") VALUES (").append(values).append(')');
            StringBuilder delete = new StringBuilder("DELETE FROM ").append(quote(name)).append(" WHERE ");
            for (int i = 0; i < keys.size(); i++) {
                delete.append(i > 0 ? " AND " : "").append(quote(keys.get(i))).append(" = ?");
            }
            // in a transaction of a CACHE statement (auto-commit off) the rows wait for its COMMIT
            boolean autoCommit = c.getAutoCommit();
            c.setAutoCommit(false);
            try (PreparedStatement ins = c.prepareStatement(insert.toString());
                    PreparedStatement del = keys.isEmpty() ? null : c.prepareStatement(delete.toString())) {
                while (rows.next()) {
                    int k = 1;
                    int w = 1;
                    for (int i = 0; i < columns.length; i++) {
                        Object value = value(rows.getObject(i), columns[i].getDataType());
                        if (sqlite && value instanceof java.util.Date) {
                            // SQLite keeps dates as text, as its own date functions read them
                            value = value.toString();
                        }
                        if (writable.contains(columns[i])) {
                            ins.setObject(w++, value);
                        }
                        if (del != null && keys.contains(columns[i].getRemarks())) {
                            del.setObject(k++, value);
                        }
                    }
                    if (del != null) {
                        del.executeUpdate();
                    }
                    affected += ins.executeUpdate();
                }
                if (autoCommit) {
                    c.commit();
                }
            } catch (Exception ex) {
                if (autoCommit) {
                    c.rollback();
                }
                throw ex;
            } finally {
                c.setAutoCommit(autoCommit);
            }
        }
        setStatus(name, affected, null);
        return affected;
    }

    /**
     * The rows of the cached table, typed as the cache database describes its columns.
     */
    public InMemoryResultSet read(String table) throws Exception {
        String name = findTable(table);
        if (name == null) {
            throw new rssbus.RSBException("Cache", "The table [" + table + "] is not in the cache.");
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        ColumnInfo[] columns;
        try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + quote(name))) {
            ResultSetMetaData md = rs.getMetaData();
            columns = new ColumnInfo[md.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                int type = jdbcType(md.getColumnType(i + 1), md.getColumnTypeName(i + 1));
                columns[i] = new ColumnFilter(i, ScriptProvider.CATALOG, ScriptProvider.SCHEMA, table, table, md.getColumnName(i + 1), md.getColumnName(i + 1),
                        type, 0, md.getPrecision(i + 1), md.getPrecision(i + 1), md.getScale(i + 1), false, false, false, true, true, false, false, null, null, null);
            }
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = sqlite ? getText(rs, i + 1, columns[i].getDataType()) : get(rs, i + 1, columns[i].getDataType());
                }
                rows.add(row);
            }
        }
        return new InMemoryResultSet(settings, columns, rows);
    }

    /**
     * When the table was last filled, from the status table; null when never.
     */
    public Timestamp getLastRunTime(String table) throws Exception {
        QueryCommand query = QueryCommand.of(table);
        StatusTableBase status = statusTable(query, false);
        StatusResultSet row = status == null ? null : status.query(query, settings.getProperties().getCatalog(), settings.getProperties().getSchema());
        Object time = row == null ? null : row.getTable().getValue("LastRunTime", row);
        if (time instanceof String) {
            return Timestamp.valueOf((String) time);
        }
        if (time instanceof Number) {
            return new Timestamp(((Number) time).longValue());
        }
        return time == null ? null : new Timestamp(((java.util.Date) time).getTime());
    }

    /**
     * Records the outcome of filling the table in the status table: now, the rows written, and the
     * error if there was one. The row is written in ReplicateStatusTable's fields, which the
     * latest version reads by name.
     */
    public void setStatus(String table, int affectedRows, Exception error) throws Exception {
        QueryCommand query = QueryCommand.of(table);
        StatusTableBase latest = statusTable(query, true);
        StatusTableBase written = new ReplicateStatusTable().create(settings.getProperties(), this, latest.getTable(), null);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        StatusResultSet row = new StatusResultSet(written.getColumns(), new Object[] {table, now, now, error == null ? "S" : "F",
                error == null ? null : StringUtils.describe(error), Integer.valueOf(affectedRows)});
        row.setTable(written);
        row.setQuery(query);
        latest.update(row);
    }

    /**
     * The status table in its latest version, once the query's row has moved into it from the
     * table of an older version or its backup (CdataSyncStatusManager); when the table is of an
     * older version without the query's row, it is made anew in the latest (its rows stay in the
     * backup) or, unless made, null.
     */
    private StatusTableBase statusTable(QueryCommand query, boolean make) throws Exception {
        ConnectionProperties properties = settings.getProperties();
        ReplicationOptions options = settings.getCacheManager().getCacheSettings();
        CdataSyncStatusManager manager = new CdataSyncStatusManager(properties, this, options);
        manager.syncStatus(query, properties.getCatalog(), properties.getSchema());
        StatusTableBase latest = CdataSyncStatusManager.latestVersion().create(properties, this,
                new TableRef(properties.getCatalog(), properties.getSchema(), STATUS_TABLE), options);
        if (findTable(STATUS_TABLE) == null || manager.needsUpgrade()) {
            if (!make) {
                return null;
            }
            latest.createTable();
        }
        return latest;
    }

    /**
     * The column mapping of the cache table, over the columns the cache holds; null when the cache
     * lacks the table, unless made, when the mapping's first row makes it.
     */
    public ColumnMapping getColumnMapping(TableRef table, boolean create) throws Exception {
        String name = findTable(table.getTableName());
        if (name == null && !create) {
            return null;
        }
        return new ColumnMapping(this, name == null ? table.getTableName() : name, getColumns(null, null, table.getTableName()));
    }

    /**
     * Runs the statement (CREATE TABLE, DELETE) on the cache database, its names in the cache's
     * quotes and its parameters bound to the values; gives the rows it changed as its row count.
     */
    public ExecutionOptions executeStatement(BaseStatement statement, ParameterList parameters) throws Exception {
        String sql = SqlBuilder.create(NAMES).append(statement).getSql();
        return execute(prepare(new SequencedItem(new QueryRequest(sql, statement, statement.getType()), null, null, null)), parameters, 0);
    }

    /**
     * The value as a column of the type binds it in the cache database.
     */
    Object bindable(Object value, int type) throws Exception {
        Object bound = value(value, type);
        return sqlite && bound instanceof java.util.Date ? bound.toString() : bound;
    }

    @Override
    public SequencedSource prepare(SequencedItem item) {
        return new SequencedSource(null, item);
    }

    /**
     * Runs the statement, its [names] in the cache database's quotes, its @names bound to the
     * values of those parameters and its ? to the values in order; the rows of a query are read
     * into memory.
     */
    @Override
    public ExecutionOptions execute(SequencedSource statement, ParameterList parameters, int options) throws Exception {
        // ALTER's and DELETE's table and columns as the cache holds them
        BaseStatement named = statement.getRequest().getStatement() instanceof AlterTableStatement || statement.getRequest().getStatement() instanceof InSubquery ? statement.getRequest().getStatement() : null;
        if (named != null) {
            named.setTable(new TableRef(named.getTable().getCatalog(), named.getTable().getSchema(), cached(named.getTable().getTableName())));
        }
        ColumnInfo[] held = named != null ? getColumns(null, null, named.getTable().getTableName()) : new ColumnInfo[0];
        String sql = named != null ? SqlBuilder.create(NAMES).append(named).getSql() : statement.getRequest().getText();
        String table = named != null ? named.getTable().getTableName() : null;
        java.util.regex.Matcher rename = RENAME.matcher(sql);
        String from = rename.matches() ? cached(rename.group(1)) : null;
        if (from != null) {
            // the table as the cache holds it; Derby's form of the rename
            sql = (derby ? "RENAME TABLE " : "ALTER TABLE ") + quote(from) + (derby ? " TO " : " RENAME TO ") + quote(rename.group(2));
        }
        StringBuilder sb = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        int next = 0;
        java.util.ArrayDeque<ColumnInfo[]> scopes = new java.util.ArrayDeque<ColumnInfo[]>(java.util.Collections.singleton(held));
        ColumnInfo[] of = null;
        // the aliases of the tables, whose columns are their tables', each where SQL scopes it: in the statement and in its subquery with those around it
        java.util.ArrayDeque<java.util.Map<String, String>> aliases = new java.util.ArrayDeque<java.util.Map<String, String>>();
        aliases.push(new java.util.HashMap<String, String>());
        scope(sql, 0, aliases.peek());
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            int end = i + 1;
            if (ch == '\'') {
                end = sql.indexOf('\'', end) + 1;
                end = end == 0 ? sql.length() : end;
                // MariaDB reads a backslash in a string as an escape, and in a LIKE's pattern without ESCAPE once more; here it stands for itself, as in the other caches
                sb.append(mysql ? sql.substring(i, end).replace("\\", sql.regionMatches(true, i - 5, "LIKE ", 0, 5) && !sql.startsWith(" ESCAPE ", end) ? "\\\\\\\\" : "\\\\") : sql.substring(i, end));
            } else if (ch == '[') {
                end = sql.indexOf(']', end) + 1;
                end = end == 0 ? sql.length() + 1 : end;
                String name = sql.substring(i + 1, end - 1);
                // the table's name as cached() gave it; after it a table (after FROM, before .column) as cached, a column as its table's
                boolean qualifier = end < sql.length() && sql.charAt(end) == '.', alias = table == null && aliases.peek().containsKey(name) && (qualifier || sql.regionMatches(true, i - 3, "AS ", 0, 3)), other = table == null && (qualifier || alias || sql.regionMatches(true, i - 5, "FROM ", 0, 5));
                name = other && !alias ? cached(name) : name;
                for (ColumnInfo have : table != null || other ? new ColumnInfo[0] : of != null ? of : scopes.peek()) {
                    name = have.getRemarks().equalsIgnoreCase(name) ? have.getRemarks() : name;
                }
                of = qualifier ? getColumns(null, null, alias ? aliases.peek().get(name) : name) : null;
                table = name.equals(table) ? null : table;
                // a function's name as the cache database knows it, out of quotes; in SQLite a name no column has is an error in [], a string in ""
                sb.append(end < sql.length() && sql.charAt(end) == '(' ? name : sqlite ? "[" + name + "]" : quote(name));
            } else if (ch == '@' || ch == '?') {
                while (ch == '@' && end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    end++;
                }
                Parameter p = parameters == null ? null : ch == '?' ? (next < parameters.size() ? parameters.get(next++) : null) : parameters.find(sql.substring(i + 1, end));
                Object value = p == null ? null : value(p.getObject(), p.getDataType());
                // MariaDB reads a backslash in a LIKE's bound pattern without ESCAPE as an escape; here it stands for itself
                value = mysql && value instanceof String && sql.regionMatches(true, i - 5, "LIKE ", 0, 5) && !sql.startsWith(" ESCAPE ", end) ? ((String) value).replace("\\", "\\\\") : value;
                values.add(sqlite && value instanceof java.util.Date ? value.toString() : value);
                sb.append('?');
            } else {
                // in a subquery the columns of the table after its FROM (at its own depth, listed last so they come first) and those around it, in other parentheses those around them
                if (ch == '(') {
                    java.util.regex.Matcher sub = SUBQUERY.matcher(sql).region(i, sql.length());
                    aliases.push(new java.util.HashMap<String, String>(aliases.peek()));
                    String in = sub.lookingAt() ? scope(sql, sub.end(), aliases.peek()) : null;
                    scopes.push(in != null ? java.util.stream.Stream.concat(java.util.Arrays.stream(scopes.peek()), java.util.Arrays.stream(getColumns(null, null, in))).toArray(ColumnInfo[]::new) : scopes.peek());
                } else if (ch == ')' && scopes.size() > 1) {
                    scopes.pop();
                    aliases.pop();
                }
                sb.append(ch);
            }
            i = end - 1;
        }
        try (PreparedStatement st = connection(sb.toString()).prepareStatement(sb.toString())) {
            for (int i = 0; i < values.size(); i++) {
                st.setObject(i + 1, values.get(i));
            }
            List<Object[]> rows = new ArrayList<Object[]>();
            if (!st.execute()) {
                if (from != null) {
                    renameStatus(from, rename.group(2));
                }
                return new ResultSetBuilder(settings, null).setUpdateCount(st.getUpdateCount()).build();
            }
            try (ResultSet rs = st.getResultSet()) {
                ColumnInfo[] columns = new ColumnInfo[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = new ColumnInfo(rs.getMetaData().getColumnName(i + 1), rs.getMetaData().getColumnType(i + 1), 0);
                }
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return new InMemoryResultSet(settings, columns, rows);
            }
        }
    }

    /**
     * Walks the statement, or the subquery from start (past its parenthesis), to its end: its
     * aliases (FROM/JOIN t AS a) at its own depth go into aliases; gives the table after its first
     * FROM there.
     */
    private static String scope(String sql, int start, java.util.Map<String, String> aliases) {
        String in = null;
        java.util.regex.Matcher part = PART.matcher(sql).region(start, sql.length());
        for (int depth = 0; depth >= 0 && part.find(); depth += part.group().equals("(") ? 1 : part.group().equals(")") ? -1 : 0) {
            in = in == null && depth == 0 && "FROM".equalsIgnoreCase(part.group(1)) ? part.group(2) : in;
            if (depth == 0 && part.group(3) != null) {
                aliases.put(part.group(3), part.group(2));
            }
        }
        return in;
    }

    @Override
    public ExecutionOptions executeQuery(SequencedSource statement, int fetchOptions, int pageSize) throws Exception {
        return execute(statement, statement.getItem().getParameters(), fetchOptions);
    }

    /**
     * The columns of the cache table (named by their remarks), none when the cache lacks it.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        String name = findTable(table);
        if (name != null) {
            Connection c = getConnection();
            try (ResultSet rs = c.getMetaData().getColumns(mysql ? c.getCatalog() : null, null, name, null)) {
                while (rs.next()) {
                    columns.add(new ColumnInfo(rs.getString("COLUMN_NAME"), jdbcType(rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME")), rs.getInt("COLUMN_SIZE")));
                }
            }
        }
        return columns.toArray(new ColumnInfo[0]);
    }

    /**
     * The cache tables (of the name given, or all).
     */
    @Override
    public ItemKey[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        List<ItemKey> tables = new ArrayList<ItemKey>();
        try (ResultSet rs = getConnection().getMetaData().getTables(null, null, null, new String[] {"TABLE"})) {
            while (rs.next()) {
                if (table == null || table.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    tables.add(new ItemKey(catalog, schema, rs.getString("TABLE_NAME"), "TABLE", null, null, false, new ArrayList<String>()));
                }
            }
        }
        return tables.toArray(new ItemKey[0]);
    }

    /**
     * A cache database has no procedures.
     */
    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) {
        return new ProcedureInfo[0];
    }

    @Override
    public ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) {
        return new ProcedureColumn[0];
    }

    @Override
    public String getConnectionId() {
        return settings.getConnectionId();
    }

    @Override
    public PreparedStatement prepare(String sql) throws Exception {
        return getConnection().prepareStatement(sql);
    }

    /**
     * REPLACE INTO (MariaDB) or INSERT OR REPLACE INTO (SQLite) the table, made or given the
     * columns it lacks first; Derby, which has neither, inserts, once bindParameters has deleted
     * the row of the same key (as store does).
     */
    @Override
    public PreparedStatement prepareUpsert(TableRef table, ColumnInfo[] columns) throws Exception {
        store(table.getTableName(), new InMemoryResultSet(columns), List.of("SCHEMAONLY"));
        if (derby) {
            String name = findTable(table.getTableName());
            StringBuilder delete = new StringBuilder("DELETE FROM ").append(quote(name)).append(" WHERE 1 = 1");
            try (ResultSet rs = getConnection().getMetaData().getPrimaryKeys(null, null, name)) {
                while (rs.next()) {
                    for (int i = 0; i < columns.length; i++) {
                        if (columns[i].getRemarks().equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
                            keyColumns.add(i);
                            delete.append(" AND ").append(quote(rs.getString("COLUMN_NAME"))).append(" = ?");
                        }
                    }
                }
            }
            deleteByKey = keyColumns.isEmpty() ? null : prepare(delete.toString());
        }
        StringBuilder sql = new StringBuilder(mysql ? "REPLACE INTO " : sqlite ? "INSERT OR REPLACE INTO " : "INSERT INTO ")
                .append(quote(findTable(table.getTableName()))).append(" (");
        StringBuilder values = new StringBuilder();
        ColumnInfo[] cached = getColumns(null, null, table.getTableName());
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i].getRemarks();
            for (ColumnInfo have : cached) {
                // the column as the cache holds it
                column = have.getRemarks().equalsIgnoreCase(column) ? have.getRemarks() : column;
            }
            sql.append(i > 0 ? ", " : "").append(quote(column));
            values.append(i > 0 ? ", ?" : "?");
        }
        return prepare(sql.append(") VALUES (").append(values).append(')').toString());
    }

    @Override
    public Object getLock() {
        return this;
    }

    @Override
    public void beginStatement(TableRef table) throws Exception {
        getConnection().setAutoCommit(false);
    }

    @Override
    public void endStatement(TableRef table) throws Exception {
        if (deleteByKey != null) {
            deleteByKey.close();
            deleteByKey = null;
        }
        keyColumns.clear();
        getConnection().commit();
        getConnection().setAutoCommit(true);
    }

    @Override
    public void bindParameters(PreparedStatement statement, Object[] values) throws Exception {
        if (deleteByKey != null) {
            // the rows batched so far go in first, so that the delete finds one of the same key
            statement.executeBatch();
            for (int k = 0; k < keyColumns.size(); k++) {
                deleteByKey.setObject(k + 1, bindable(values[keyColumns.get(k)], Types.OTHER));
            }
            deleteByKey.executeUpdate();
        }
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, bindable(values[i], Types.OTHER));
        }
    }

    @Override
    public void open() throws Exception {
        getConnection();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        getConnection().setAutoCommit(autoCommit);
    }

    @Override
    public void commit() throws Exception {
        getConnection().commit();
        made.clear();
        for (String table : aside) {
            execute("DROP TABLE " + quote(table + "_aside"));
        }
        aside.clear();
    }

    /**
     * Rolls back the transaction and drops the tables first made in it (MariaDB); a table that
     * stood at BEGIN and was made anew gets back the one set aside.
     */
    @Override
    public void rollback() throws Exception {
        getConnection().rollback();
        for (String table : made) {
            execute("DROP TABLE " + table);
        }
        made.clear();
        for (String table : aside) {
            execute("RENAME TABLE " + quote(table + "_aside") + " TO " + quote(table));
        }
        aside.clear();
    }

    @Override
    public void close() throws Exception {
        if (handle != null) {
            handle.close();
        }
        if (maker != null) {
            maker.close();
        }
    }

    /**
     * Writes the rows into the table, or the query's table when none is named, as store does with
     * the options: the table dropped first (table flag 1), kept as it is (table flags 0), emptied
     * first (data flag 1), made with no rows (transfer mode 1); with transfer mode 4 the rows are
     * those the source deleted, removed from the table (GetDeleted). An error ends the transfer,
     * or with error mode 1 is the result's, and the status table's.
     */
    @Override
    public DataTransferResult transfer(ExecutionOptions rows, TableRef table, TransferOptions options) throws Exception {
        String name = table != null && !StringUtils.isNullOrEmpty(table.getTableName()) ? table.getTableName() : rows.getColumns()[0].getTableName();
        List<String> flags = new ArrayList<String>();
        if (options.hasFlag(1)) {
            flags.add("DROPEXISTING");
        }
        if (options.tableFlags == 0) {
            flags.add("KEEPSCHEMA");
        }
        if ((options.dataFlags & 1) != 0) {
            flags.add("TRUNCATE");
        }
        if (options.transferMode == 1) {
            flags.add("SCHEMAONLY");
        }
        DataTransferResult result = new DataTransferResult();
        try {
            result.affectedRows = options.transferMode == 4 ? delete(name, rows, "SoftDelete".equalsIgnoreCase(options.deleteMode)) : store(name, rows, flags);
        } catch (Exception ex) {
            if (options.errorMode == 0) {
                throw ex;
            }
            result.error = ex;
            setStatus(name, 0, ex);
        }
        return result;
    }

    /**
     * Removes the rows of the table that have the values of each row given in the columns the
     * table has (their key, as the source gives the rows it deleted); soft, sets their _deleted
     * column true instead.
     * @return The number of rows removed or marked.
     */
    private int delete(String table, ExecutionOptions rows, boolean soft) throws Exception {
        String name = findTable(table);
        if (name == null) {
            return 0;
        }
        ColumnInfo[] columns = rows.getColumns();
        List<Integer> present = new ArrayList<Integer>();
        StringBuilder where = new StringBuilder();
        for (ColumnInfo have : getColumns(null, null, name)) {
            for (int i = 0; i < columns.length; i++) {
                if (have.getRemarks().equalsIgnoreCase(columns[i].getRemarks()) && !SoftDeleteResultSet.DELETED_COLUMN.equalsIgnoreCase(have.getRemarks())) {
                    where.append(present.isEmpty() ? " WHERE " : " AND ").append(quote(have.getRemarks())).append(" = ?");
                    present.add(i);
                }
            }
        }
        if (present.isEmpty()) {
            return 0;
        }
        String sql = (soft ? "UPDATE " + quote(name) + " SET " + quote(SoftDeleteResultSet.DELETED_COLUMN) + " = ?" : "DELETE FROM " + quote(name)) + where;
        int affected = 0;
        try (PreparedStatement st = getConnection().prepareStatement(sql)) {
            while (rows.next()) {
                int p = 1;
                if (soft) {
                    st.setObject(p++, Boolean.TRUE);
                }
                for (int i : present) {
                    st.setObject(p++, bindable(rows.getObject(i), columns[i].getDataType()));
                }
                affected += st.executeUpdate();
            }
        }
        setStatus(name, affected, null);
        return affected;
    }

    private void execute(String sql) throws Exception {
        try (Statement st = connection(sql).createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * The connection the statement runs on. MariaDB commits on CREATE TABLE, so in a transaction
     * (auto-commit off) a table is made on a connection of its own, and ROLLBACK drops it.
     */
    private Connection connection(String sql) throws Exception {
        Connection c = getConnection();
        if (!mysql || c.getAutoCommit() || !sql.startsWith("CREATE TABLE ")) {
            return c;
        }
        made.add(sql.substring(13, sql.indexOf(" (")));
        if (maker == null) {
            maker = new DbConnectionHandle(handle.getDriverClass(), handle.getConnectionString());
        }
        maker.open();
        return maker.getConnection();
    }

    /**
     * Gives the renamed table's row of the status table its new name.
     */
    private void renameStatus(String table, String name) throws Exception {
        if (statusTable(QueryCommand.of(table), false) != null) {
            ParameterList queries = new ParameterList();
            queries.add(new Parameter("p1", StatusUtils.encodeQuery(StatusUtils.toSql(StatusUtils.toStatement(QueryCommand.of(name)))), Types.VARCHAR));
            queries.add(new Parameter("p2", StatusUtils.encodeQuery(StatusUtils.toSql(StatusUtils.toStatement(QueryCommand.of(table)))), Types.VARCHAR));
            execute(prepare(new SequencedItem(new QueryRequest("UPDATE " + STATUS_TABLE + " SET Query = @p1 WHERE Query = @p2", null, null), 1)), queries, 0);
        }
    }

    /**
     * The cache database's type for the column.
     */
    String typeName(ColumnInfo column, boolean key) {
        switch (column.getDataType()) {
        case Types.BOOLEAN:
        case Types.BIT:
            return "BOOLEAN";
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return "INTEGER";
        case Types.BIGINT:
            return "BIGINT";
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return "DOUBLE";
        case Types.DATE:
            return "DATE";
        case Types.TIME:
            return "TIME";
        case Types.TIMESTAMP:
            return "TIMESTAMP";
        default:
            if (key || !mysql) {
                return derby ? "VARCHAR(32672)" : "VARCHAR(" + (key ? 255 : Math.max(column.getColumnSize(), 2000)) + ")";
            }
            return "LONGTEXT";
        }
    }

    /**
     * The value as the column's JDBC type binds it.
     */
    private static Object value(Object value, int type) {
        if (value == null) {
            return null;
        }
        if (value instanceof java.util.Date) {
            long time = ((java.util.Date) value).getTime();
            return type == Types.DATE ? new java.sql.Date(time) : type == Types.TIME ? new java.sql.Time(time) : new Timestamp(time);
        }
        if (value instanceof DateConverter) {
            return value(new java.util.Date(((DateConverter) value).getTime()), type);
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }

    /**
     * The column's JDBC type; SQLite tells it by the type name the table was made with.
     */
    private static int jdbcType(int type, String typeName) {
        String name = typeName == null ? "" : typeName.toUpperCase();
        if (name.startsWith("BOOL") || name.equals("TINYINT(1)")) {
            return Types.BOOLEAN;
        }
        if (name.equals("DATE")) {
            return Types.DATE;
        }
        if (name.equals("TIMESTAMP") || name.equals("DATETIME")) {
            return Types.TIMESTAMP;
        }
        if (name.equals("DOUBLE") || name.equals("REAL") || name.equals("FLOAT")) {
            return Types.DOUBLE;
        }
        if (name.equals("INTEGER") || name.equals("INT")) {
            return Types.INTEGER;
        }
        return type == Types.LONGVARCHAR || type == Types.CLOB ? Types.VARCHAR : type;
    }

    /**
     * A value of a SQLite table, whose dates are text.
     */
    private static Object getText(ResultSet rs, int i, int type) throws Exception {
        if (type != Types.DATE && type != Types.TIME && type != Types.TIMESTAMP) {
            return get(rs, i, type);
        }
        String text = rs.getString(i);
        if (text == null) {
            return null;
        }
        if (text.matches("-?\\d+")) {
            return get(rs, i, type);
        }
        return type == Types.DATE ? java.sql.Date.valueOf(text) : type == Types.TIME ? java.sql.Time.valueOf(text) : Timestamp.valueOf(text);
    }

    private static Object get(ResultSet rs, int i, int type) throws Exception {
        Object value;
        switch (type) {
        case Types.BOOLEAN:
            value = rs.getBoolean(i);
            break;
        case Types.INTEGER:
            value = rs.getInt(i);
            break;
        case Types.BIGINT:
            value = rs.getLong(i);
            break;
        case Types.DOUBLE:
            value = rs.getDouble(i);
            break;
        case Types.DATE:
            value = rs.getDate(i);
            break;
        case Types.TIME:
            value = rs.getTime(i);
            break;
        case Types.TIMESTAMP:
            value = rs.getTimestamp(i);
            break;
        default:
            value = rs.getString(i);
        }
        return rs.wasNull() ? null : value;
    }
}
