package NorriTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rssbus.RSBItem;

/**
 * The system table sys_tablecolumns: the columns of the tables and local views, filtered by
 * CatalogName, SchemaName and TableName where the query gives them.
 */
class SysTableColumnsTable extends RestTableBase {
    SysTableColumnsTable() {
        super("sys_tablecolumns");
        this.columnOffset = 15;
        this.params = new RestParam[0];
        this.columns = new ColumnInfo[this.columnOffset];
        this.columns[0] = this.createNumericColumn(0, "CatalogName", 255);
        this.columns[1] = this.createNumericColumn(1, "SchemaName", 255);
        this.columns[2] = this.createNumericColumn(2, "TableName", 512);
        this.columns[3] = this.createNumericColumn(3, "ColumnName", 255);
        this.columns[4] = this.createNumericColumn(4, "DataTypeName", 255);
        this.columns[5] = this.createIntColumn(5, "DataType");
        this.columns[6] = this.createIntColumn(6, "Length");
        this.columns[7] = this.createIntColumn(7, "NumericPrecision");
        this.columns[8] = this.createIntColumn(8, "NumericScale");
        this.columns[9] = this.createColumn(9, "IsNullable");
        this.columns[10] = this.createNumericColumn(10, "Description", 2000);
        this.columns[11] = this.createIntColumn(11, "Ordinal");
        this.columns[12] = this.createColumn(12, "IsAutoIncrement");
        this.columns[13] = this.createColumn(13, "IsReadOnly");
        this.columns[14] = this.createColumn(14, "IsKey");
        this.initColumns();
    }

    @Override
    public List<RSBItem> select(DbConnection connection, KeyMaterial command, ParameterList params) throws Exception {
        ProviderConnection conn = ((QueryConnector) connection).getConnection();
        TableQueryOptions options = new TableQueryOptions();
        options.sortTables = true;
        List<RSBItem> rows = new ArrayList<RSBItem>();
        for (ItemKey table : conn.getTables(resolveText(command, "CatalogName", params), resolveText(command, "SchemaName", params),
                resolveText(command, "TableName", params), null, options)) {
            ColumnInfo[] list = conn.getColumns(table);
            for (int i = 0; i < list.length; i++) {
                ColumnInfo c = list[i];
                Vector values = new Vector();
                values.add(table.getSiteUrl());
                values.add(table.getLibraryName());
                values.add(table.getFolderPath());
                values.add(c.getRemarks());
                values.add(JdbcMetadataColumns.getTypeName(c, null));
                values.add(c.getDataType());
                values.add(c.getDecimalDigits());
                values.add(c.getPrecision());
                values.add(c.getNullable());
                values.add(c.isWritable());
                values.add(c.getDescription());
                values.add(i + 1);
                values.add(c.isUnsigned());
                values.add(c.isDefinitelyWritable());
                values.add(c.isSigned());
                rows.add(new ItemImpl(new RowValues(this.columnIndex, values), true));
            }
        }
        return rows;
    }
}
