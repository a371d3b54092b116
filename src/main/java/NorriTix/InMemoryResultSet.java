package NorriTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Rows held in memory, each an array of values in the columns' order. Rows given as vectors (of
 * values, or of text to convert to the columns' types) become arrays when load() runs.
 */
public class InMemoryResultSet implements PageableResultSet {
    private final DateContext context;
    private ColumnInfo[] columns;
    private Vector<Vector> source;
    private List<Object[]> rows;
    private int position = -1;
    private boolean wasNull;

    public InMemoryResultSet(DateContext context, ColumnInfo[] columns, Vector<Vector> rows) {
        this.context = context;
        this.columns = columns;
        this.source = rows;
    }

    public InMemoryResultSet(DateContext context, ColumnInfo[] columns, List<Object[]> rows) {
        this.context = context;
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * No rows yet; addRow adds them.
     */
    public InMemoryResultSet(ColumnInfo[] columns) {
        this(null, columns, new ArrayList<Object[]>());
    }

    /**
     * Adds a row of values of the columns' types.
     */
    public void addRow(Object[] values) {
        rows.add(values);
    }

    /**
     * Turns the rows given as vectors into arrays of values of the columns' types.
     */
    public void load() throws Exception {
        if (rows == null) {
            rows = new ArrayList<Object[]>();
            for (Vector row : source) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < values.length && i < row.size(); i++) {
                    values[i] = ValueConverter.INSTANCE.convert(row.get(i), columns[i].getDataType(), 0, null);
                }
                rows.add(values);
            }
        }
    }

    public DateContext getContext() {
        return context;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    /**
     * The values of the current row.
     */
    public Object[] getRow() {
        return rows.get(position);
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean next() throws Exception {
        if (position + 1 >= rows.size()) {
            position = rows.size();
            return false;
        }
        position++;
        return true;
    }

    @Override
    public boolean previous() throws Exception {
        if (position <= 0) {
            position = -1;
            return false;
        }
        position--;
        return true;
    }

    @Override
    public boolean absolute(int row) throws Exception {
        if (row < 0 || row >= rows.size()) {
            return false;
        }
        position = row;
        return true;
    }

    @Override
    public void close() throws Exception {
        position = rows == null ? -1 : rows.size();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return columns;
    }

    @Override
    public Object getObject(int ordinal) throws Exception {
        Object value = position < 0 || position >= rows.size() ? null : rows.get(position)[ordinal];
        wasNull = value == null;
        return value;
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return ValueConverter.INSTANCE.convert(getObject(ordinal), sqlType, 0, null);
    }

    @Override
    public boolean wasNull() {
        return wasNull;
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }
}
