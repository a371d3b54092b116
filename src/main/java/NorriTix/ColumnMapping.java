package NorriTix;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The columns of a table of the local cache, and the rows written into it by position in them.
 * A column the mapping gets that the table lacks is added to the table when a row is written
 * (typed by the row's value), and the cache table is made by its first row when the cache lacks it.
 */
public class ColumnMapping {
    private final LocalCache cache;
    private final String table;
    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    private int stored;

    ColumnMapping(LocalCache cache, String table, ColumnInfo[] columns) {
        this.cache = cache;
        this.table = table;
        this.columns.addAll(Arrays.asList(columns));
        this.stored = columns.length;
    }

    /**
     * Adds the column unless the mapping has it.
     */
    public void addColumn(String name) {
        if (indexOf(name) < 0) {
            columns.add(new ColumnInfo(name, Types.VARCHAR, 0));
        }
    }

    /**
     * Adds the column of the item's name unless the mapping has it.
     */
    public void addColumn(BaseNamedItem column) {
        addColumn(column.getName());
    }

    /**
     * The position of the column of that name (in any case), or -1.
     */
    public int indexOf(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getRemarks().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return columns.size();
    }

    public ColumnInfo[] getColumns() {
        return columns.toArray(new ColumnInfo[0]);
    }

    /**
     * Writes the row, its values by the mapping's positions: a null leaves the column out, the
     * NULL_VALUE of a named column writes NULL.
     */
    public void addRow(Vector values) throws Exception {
        for (int i = stored; i < columns.size(); i++) {
            Object value = i < values.size() ? values.get(i) : null;
            columns.set(i, new ColumnInfo(columns.get(i).getRemarks(), typeOf(value), 0));
        }
        if (stored < columns.size()) {
            StringBuilder sql = new StringBuilder(stored == 0 ? "CREATE TABLE " + cache.quote(table) + " (" : "");
            for (int i = stored; i < columns.size(); i++) {
                String column = cache.quote(columns.get(i).getRemarks()) + " " + cache.typeName(columns.get(i), false);
                if (stored == 0) {
                    sql.append(i > 0 ? ", " : "").append(column);
                } else {
                    run("ALTER TABLE " + cache.quote(table) + " ADD " + column);
                }
            }
            if (stored == 0) {
                run(sql.append(')').toString());
            }
            stored = columns.size();
        }
        StringBuilder insert = new StringBuilder("INSERT INTO ").append(cache.quote(table)).append(" (");
        StringBuilder params = new StringBuilder();
        List<Object> bound = new ArrayList<Object>();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null) {
                insert.append(bound.isEmpty() ? "" : ", ").append(cache.quote(columns.get(i).getRemarks()));
                params.append(bound.isEmpty() ? "?" : ", ?");
                bound.add(SpecialValues.NULL_VALUE.equals(values.get(i)) ? null : cache.bindable(values.get(i), columns.get(i).getDataType()));
            }
        }
        try (PreparedStatement st = cache.getConnection().prepareStatement(insert.append(") VALUES (").append(params).append(')').toString())) {
            for (int i = 0; i < bound.size(); i++) {
                st.setObject(i + 1, bound.get(i));
            }
            st.executeUpdate();
        }
    }

    private void run(String sql) throws Exception {
        try (Statement st = cache.getConnection().createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * The SQL type a new column gets for the value written into it.
     */
    static int typeOf(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return Types.INTEGER;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof Number) {
            return Types.DOUBLE;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (value instanceof java.sql.Date) {
            return Types.DATE;
        }
        return value instanceof java.util.Date ? Types.TIMESTAMP : Types.VARCHAR;
    }
}
