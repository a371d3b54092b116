package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A version of the sync status table (CDATA_SYNC_STATUS): which columns it has, and the row of a
 * query in it. Versions read each other's rows by column name (getValue), so a row moves from an
 * older version's table into the latest one.
 */
abstract class StatusTableBase {
    /**
     * Whether this is the version the manager makes new status tables in.
     */
    public abstract boolean isLatest();

    /**
     * Whether a table with these columns is of this version.
     */
    public abstract boolean matches(ColumnInfo[] columns);

    /**
     * This version over the table of the cache connection.
     */
    public abstract StatusTableBase create(ConnectionProperties connection, DbConnection providerConnection, TableRef table,
            ReplicationOptions options);

    /**
     * Makes the table in this version's columns.
     */
    public abstract void createTable() throws Exception;

    /**
     * The row of the query, or null when the table has none.
     */
    public abstract StatusResultSet query(QueryCommand query, String sourceCatalog, String sourceSchema) throws Exception;

    /**
     * The value of the named status field in the row, which this version read.
     */
    public abstract Object getValue(String columnName, StatusResultSet row) throws Exception;

    protected abstract ColumnInfo[] getColumns();

    protected abstract DbConnection getConnection();

    protected abstract TableRef getTable();

    /**
     * Writes the row, read by any version, as a new row of this table.
     */
    public void insert(StatusResultSet row) throws Exception {
        ColumnInfo[] columns = getColumns();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            values.append(i > 0 ? ", @p" : "@p").append(i + 1);
        }
        run("INSERT INTO " + quotedName() + " (" + columnList(columns) + ") VALUES (" + values + ")", parameters(row, columns, null));
    }

    /**
     * Writes the row's values over the row of the same query (and source and destination) in this
     * table, or as a new row when it has none.
     */
    public void update(StatusResultSet row) throws Exception {
        StatusTableBase source = row.getTable();
        StatusResultSet current = query(row.getQuery(), (String) source.getValue("Source", row), (String) source.getValue("Destination", row));
        if (current == null) {
            insert(row);
            return;
        }
        ColumnInfo[] columns = getColumns();
        StringBuilder sql = new StringBuilder("UPDATE ").append(quotedName()).append(" SET ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append(columns[i].getRemarks()).append(" = @p").append(i + 1);
        }
        // the row is the one whose text columns hold the values found (times and numbers may not
        // compare equal once stored)
        String where = " WHERE 1 = 1";
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getDataType() == java.sql.Types.VARCHAR) {
                where += " AND " + columns[i].getRemarks() + (current.values[i] == null ? " IS NULL" : " = @w" + (i + 1));
            }
        }
        sql.append(where);
        ParameterList parameters = parameters(row, columns, null);
        parameters.addAll(parameters(current, columns, "@w"));
        run(sql.toString(), parameters);
    }

    public void drop() throws Exception {
        TableCacheUtil.dropTable(getConnection(), getTable());
    }

    /**
     * Whether both lists name the same columns in the same order (names in any case, as the cache
     * database may fold them).
     */
    protected static boolean columnsEqual(ColumnInfo[] expected, ColumnInfo[] actual) {
        if (actual == null || expected.length != actual.length) {
            return false;
        }
        for (int i = 0; i < expected.length; i++) {
            if (!expected[i].getRemarks().equalsIgnoreCase(actual[i].getRemarks())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The column names, joined by commas.
     */
    protected static String columnList(ColumnInfo[] columns) {
        List<String> names = new ArrayList<String>();
        for (ColumnInfo column : columns) {
            names.add(column.getRemarks());
        }
        return String.join(", ", names);
    }

    /**
     * The first row the query gives, or null when it gives none.
     */
    protected static Object[] querySingleRow(DbConnection connection, String sql, ParameterList parameters) throws Exception {
        ExecutionOptions rows = connection.execute(connection.prepare(new SequencedItem(new QueryRequest(sql, null, null), 1)), parameters, 0);
        try {
            if (!rows.next()) {
                return null;
            }
            Object[] row = new Object[rows.getColumns().length];
            for (int i = 0; i < row.length; i++) {
                row[i] = rows.getObject(i);
            }
            return row;
        } finally {
            rows.close();
        }
    }

    private String quotedName() {
        return SqlBuilder.quote(getTable().getTableName(), SqlType.DEFAULT);
    }

    private void run(String sql, ParameterList parameters) throws Exception {
        DbConnection connection = getConnection();
        connection.execute(connection.prepare(new SequencedItem(new QueryRequest(sql, null, null), 1)), parameters, 0).close();
    }

    /**
     * The values of the row for this table's columns, as parameters @p1, @p2, ... (or with the
     * prefix given).
     */
    private ParameterList parameters(StatusResultSet row, ColumnInfo[] columns, String prefix) throws Exception {
        ParameterList parameters = new ParameterList();
        for (int i = 0; i < columns.length; i++) {
            Object value = prefix == null ? row.getTable().getValue(columns[i].getRemarks(), row) : row.values[i];
            parameters.add(new Parameter((prefix == null ? "@p" : prefix) + (i + 1), value, columns[i].getDataType()));
        }
        return parameters;
    }
}
