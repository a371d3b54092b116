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

    public int getColumnCount() {
        return size();
    }

    public String getColumnName(int index) {
        return getColumn(index).getSourceName();
    }

    /**
     * An attribute the schema gives the column at the index (other:xPath and the like), or null.
     */
    public String getColumnAttr(int index, String attr) {
        return getColumn(index).getProperty(attr);
    }

    /**
     * The java.sql.Types code of the named column, in any case, found by name or by the source
     * name it is read from; Types.OTHER when there is none.
     */
    public int getColumnType(String name) {
        ColumnInfo c = find(name);
        for (int i = 0; c == null && i < size(); i++) {
            if (name.equalsIgnoreCase(getColumn(i).getSourceName())) {
                c = getColumn(i);
            }
        }
        return c == null ? java.sql.Types.OTHER : c.getDataType();
    }
}
