package NorriTix;

/**
 * The columns of a table or a result, looked up by position or by name.
 */
public class ResultCollector extends ColumnInfoList {
    public ResultCollector() {
    }

    public ResultCollector(ColumnInfo[] columns) {
        for (ColumnInfo c : columns) {
            add(c);
        }
    }

    public int size() {
        return getItems().size();
    }

    public ColumnInfo getColumn(int i) {
        return getItems().get(i);
    }

    public ColumnInfo[] toArray() {
        return getItems().toArray(new ColumnInfo[0]);
    }

    public boolean hasColumn(String name) {
        return contains(name);
    }

    /**
     * A property of the named column; "" when the column has none.
     */
    public String getColumnProperty(String name, String property) {
        ColumnInfo c = find(name);
        String value = c == null ? null : c.getProperty(property);
        return value == null ? "" : value;
    }

    public int getColumnType(String name) {
        return find(name).getDataType();
    }
}
