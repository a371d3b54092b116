package NorriTix;

import java.util.Vector;

import rssbus.RSBItem;

/**
 * Builds the column listing for a table, describing each column with both generic and MySQL-style
 * attributes.
 */
final class ColumnMetadataCommand {

    /**
     * Get the list of columns.
     */
    public static Vector listColumns(String tableCatalog, String tableName, Handler handler)
    throws Exception {

        ColumnInfo[] ColumnInfos = handler.getColumns(null, null, tableName);
        Vector columns = new Vector();

        for (ColumnInfo ColumnInfo : ColumnInfos) {

            RSBItem item = ItemFactory.create();

            // Paired attributes share one source: ColumnName and FIELD come from getRemarks,
            // IsNullable and NULL from isWritable, IsKey and KEY from isSigned. Change them
            // together.
            item.setAttr("TableName", ColumnInfo.getTableName());
            item.setAttr("ColumnName", ColumnInfo.getRemarks());
            item.setAttr("IsNullable", ColumnInfo.isWritable() + "");
            item.setAttr("DataType", ColumnInfo.getDataType() + "");
            item.setAttr("ColumnSize", ColumnInfo.getDecimalDigits() + "");
            item.setAttr("IsKey", ColumnInfo.isSigned() + "");
            item.setAttr("MySqlDataType", DataTypeMapper.toMySqlType(ColumnInfo.getDataType(),
                                          ColumnInfo.getDecimalDigits(), Boolean.valueOf(true)));
            item.setAttr("FIELD", ColumnInfo.getRemarks());
            item.setAttr("TYPE", DataTypeMapper.toMySqlType(ColumnInfo.getDataType(),
                                                  ColumnInfo.getDecimalDigits(), Boolean.valueOf(true)));
            item.setAttr("NULL", ColumnInfo.isWritable() ? "YES" : "NO");
            item.setAttr("KEY", ColumnInfo.isSigned() ? "PRI" : "NO");
            // DEFAULT is always the literal string "NULL", whatever the column.
            item.setAttr("DEFAULT", "NULL");
            // Marked auto_increment when the column is unsigned or auto-increment.
            item.setAttr("EXTRA", ColumnInfo.isUnsigned() || ColumnInfo.isAutoIncrement() ? "auto_increment" : "");
            item.setAttr("PRIVILEGES", "select,insert,update,references");
            item.setAttr("COMMENT", "");
            item.setAttr("COLUMNSIZE", ColumnInfo.getDecimalDigits() + "");

            columns.add(item);
        }

        return columns;
    }
}
