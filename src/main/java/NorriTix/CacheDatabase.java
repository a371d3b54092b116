package NorriTix;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache database that CacheMetadata keeps the metadata cache tables in: the SQLite file
 * cache.db in the CacheLocation folder, opened through SqliteDatabase. Statements are run as the
 * engine writes them, with each @name parameter bound to the value of that name.
 */
final class CacheDatabase implements DbConnection {
    private final SqliteDatabase db;

    CacheDatabase(String folder) throws Exception {
        new File(folder).mkdirs();
        db = new SqliteDatabase(StringUtils.combinePath(folder, "cache.db"));
        db.connect();
    }

    @Override
    public SequencedSource prepare(SequencedItem item) {
        return new SequencedSource(null, item);
    }

    /**
     * Runs the statement; the rows of a query are read into memory, another statement gives none.
     */
    @Override
    public synchronized ExecutionOptions execute(SequencedSource statement, ParameterList parameters, int options) throws Exception {
        List<Object> values = new ArrayList<Object>();
        db.prepare(bind(statement.getRequest().getText(), parameters, values));
        for (Object v : values) {
            db.addParameter(v);
        }
        db.executeQuery();
        if (db.getUpdateCount() >= 0) {
            return new InMemoryResultSet(new ColumnInfo[0]);
        }
        ColumnInfo[] columns = new ColumnInfo[db.getColumnCount2()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ColumnInfo(db.getColumnName2(i), Types.VARCHAR, 0);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        while (db.next()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = db.getObject(i);
            }
            rows.add(row);
        }
        return new InMemoryResultSet(null, columns, rows);
    }

    @Override
    public ExecutionOptions executeQuery(SequencedSource statement, int fetchOptions, int pageSize) throws Exception {
        return execute(statement, statement.getItem().getParameters(), fetchOptions);
    }

    /**
     * The SQL with each @name outside quotes made a ?, whose value (that of the parameter of the
     * name, else null) goes in values.
     */
    private static String bind(String sql, ParameterList parameters, List<Object> values) {
        StringBuilder sb = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote != 0) {
                quote = ch == quote ? 0 : quote;
            } else if (ch == '\'' || ch == '"' || ch == '[') {
                quote = ch == '[' ? ']' : ch;
            } else if (ch == '@') {
                int end = i + 1;
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    end++;
                }
                Parameter p = parameters == null ? null : parameters.find(sql.substring(i + 1, end));
                values.add(p == null ? null : p.getObject());
                sb.append('?');
                i = end - 1;
                continue;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * The columns of the cache table, none when it does not exist.
     */
    @Override
    public synchronized ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        db.prepare("SELECT name FROM pragma_table_info(?)");
        db.addParameter(table);
        db.executeQuery();
        List<ColumnInfo> res = new ArrayList<ColumnInfo>();
        while (db.next()) {
            res.add(new ColumnInfo(res.size(), table, db.getString(0), db.getString(0), "VARCHAR", Types.VARCHAR, 0));
        }
        return res.toArray(new ColumnInfo[0]);
    }

    /**
     * The cache tables.
     */
    @Override
    public synchronized ItemKey[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        db.prepare("SELECT name FROM sqlite_master WHERE type = 'table'");
        db.executeQuery();
        List<ItemKey> res = new ArrayList<ItemKey>();
        while (db.next()) {
            if (table == null || table.equalsIgnoreCase(db.getString(0))) {
                res.add(new ItemKey(catalog, schema, db.getString(0), "TABLE", null, null, false, new ArrayList<String>()));
            }
        }
        return res.toArray(new ItemKey[0]);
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
}
