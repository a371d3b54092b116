package NorriTix;

import java.util.Hashtable;

/**
 * A column of a result as the engine describes it: its own name, label and base table, which a
 * plain ColumnInfo does not keep, over the ColumnInfo slots that the readers of columns use
 * (remarks for the name, decimal digits for the size, nullable for the scale, and the flags as
 * ResultSetMetaDataImpl reads them).
 */
public class ColumnFilter extends ColumnInfo {
    private final String name;
    private final String label;
    private final String baseTable;
    private final String description;

    public ColumnFilter(int ordinal, String catalog, String schema, String tableName, String baseTable, String name,
            String label, int dataType, int subType, int columnSize, int precision, int scale, boolean autoIncrement,
            boolean caseSensitive, boolean readOnly, boolean nullable, boolean selectable, boolean key, boolean unique,
            String description, String defaultValue, Hashtable attributes) {
        super(ordinal, catalog, schema, tableName, name, name, label, dataType, subType, columnSize, precision, scale,
                caseSensitive, nullable, readOnly, key, autoIncrement, unique, selectable, defaultValue, name, attributes);
        this.name = name;
        this.label = label;
        this.baseTable = baseTable;
        this.description = description;
    }

    /**
     * A copy of the column at another ordinal, with the table, name and label given.
     */
    public static ColumnFilter derive(int ordinal, String baseTable, String tableName, String name, String label,
            ColumnInfo column) {
        return derive(ordinal, column.getCatalog(), column.getSchema(), baseTable, tableName, name, label, column);
    }

    /**
     * The column as derive gives it, in the catalog and schema given.
     */
    public static ColumnFilter derive(int ordinal, String catalog, String schema, String baseTable, String tableName,
            String name, String label, ColumnInfo column) {
        return new ColumnFilter(ordinal, catalog, schema, tableName, baseTable, name, label,
                column.getDataType(), column.getSubType(), column.getDecimalDigits(), column.getPrecision(),
                column.getNullable(), column.isUnsigned(), column.isCaseSensitive(), column.isDefinitelyWritable(),
                column.isWritable(), column.isSelectable(), column.isSigned(), column.isUnique(),
                column.getDescription(), column.getDefaultValue(), properties(column));
    }

    /**
     * The name=value properties of the column as a table.
     */
    public static Hashtable properties(ColumnInfo column) {
        Hashtable res = new Hashtable();
        for (String pair : column.getValues()) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                res.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return res;
    }

    /**
     * The properties of a flat name, value, name, value... list as a table; null for null.
     */
    public static Hashtable properties(java.util.List pairs) {
        if (pairs == null) {
            return null;
        }
        Hashtable res = new Hashtable();
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            res.put(pairs.get(i), pairs.get(i + 1));
        }
        return res;
    }

    /**
     * The label, or the name when the column has none.
     */
    @Override
    public String getAlias() {
        return StringUtils.isNullOrEmpty(label) ? name : label;
    }

    @Override
    public String getBaseTableName() {
        return StringUtils.isNullOrEmpty(baseTable) ? getTableName() : baseTable;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
