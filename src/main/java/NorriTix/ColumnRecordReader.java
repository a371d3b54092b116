package NorriTix;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps a column of the metadata to and from a row of the sys_tablecolumns cache table, keeping
 * every slot a ColumnFilter is made of and the column's name=value properties.
 */
class ColumnRecordReader extends ColumnsMapper<ColumnInfo> {
    private static final String[] NAMES = { "Ordinal", "CatalogName", "SchemaName", "TableName", "BaseTableName", "ColumnName",
            "Label", "DataType", "SubType", "ColumnSize", "NumericPrecision", "NumericScale", "IsAutoIncrement", "IsCaseSensitive",
            "IsReadOnly", "IsNullable", "IsSelectable", "IsKey", "IsUnique", "Description", "DefaultValue", "ExtraInfo" };
    private static final ColumnDef3[] COLUMNS = new ColumnDef3[NAMES.length];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            boolean number = i == 0 || i >= 7 && i <= 18;
            COLUMNS[i] = new ColumnDef3(NAMES[i], i, number ? Types.INTEGER : Types.VARCHAR, number ? 0 : i >= 19 ? 0xffff : 255);
        }
    }

    @Override
    public ColumnDef3[] getColumns() {
        return COLUMNS;
    }

    @Override
    public Vector toRow(Object item) {
        ColumnInfo c = (ColumnInfo) item;
        Vector row = new Vector();
        row.add(c.getOrdinal());
        row.add(c.getCatalog());
        row.add(c.getSchema());
        row.add(c.getTableName());
        row.add(c.getBaseTableName());
        row.add(c.getRemarks());
        row.add(c.getAlias());
        row.add(c.getDataType());
        row.add(c.getSubType());
        row.add(c.getDecimalDigits());
        row.add(c.getPrecision());
        row.add(c.getNullable());
        row.add(c.isUnsigned());
        row.add(c.isCaseSensitive());
        row.add(c.isDefinitelyWritable());
        row.add(c.isWritable());
        row.add(c.isSelectable());
        row.add(c.isSigned());
        row.add(c.isUnique());
        row.add(c.getDescription());
        row.add(c.getDefaultValue());
        row.add(buildExtraInfo(c));
        return row;
    }

    @Override
    protected void appendExtraInfo(ColumnInfo column, StringBuilder buffer) {
        Hashtable properties = ColumnFilter.properties(column);
        for (Object name : properties.keySet()) {
            appendInfo(buffer, (String) name, (String) properties.get(name));
        }
    }

    @Override
    public ColumnInfo fromRow(ExecutionOptions o) throws Exception {
        return new ColumnFilter(getValue(o, 0, 0), getValue(o, 1, null), getValue(o, 2, null), getValue(o, 3, null),
                getValue(o, 4, null), getValue(o, 5, null), getValue(o, 6, null), getValue(o, 7, Types.VARCHAR), getValue(o, 8, 0),
                getValue(o, 9, 0), getValue(o, 10, 0), getValue(o, 11, 0), getValue(o, 12, false), getValue(o, 13, false),
                getValue(o, 14, false), getValue(o, 15, true), getValue(o, 16, true), getValue(o, 17, false), getValue(o, 18, false),
                getValue(o, 19, null), getValue(o, 20, null), ColumnFilter.properties(parseExtraItems(getValue(o, 21, null))));
    }
}
