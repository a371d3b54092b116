package NorriTix;

import rssbus.RSBItem;

/**
 * A column of a table as a session of the daemon describes it, from a column ColumnMetadataCommand
 * lists (TableName, ColumnName, DataType, ColumnSize, IsNullable, IsKey), with the session's flags
 * and batch size.
 */
class ColumnDefinition extends ColumnFilter {
    private final int sessionFlags;
    private final int batchSize;

    public ColumnDefinition(RSBItem item, int sessionFlags, int batchSize) throws Exception {
        super(0, null, null, item.getAttr("TableName"), item.getAttr("TableName"), item.getAttr("ColumnName"),
                item.getAttr("ColumnName"), Integer.parseInt(item.getAttr("DataType")), 0,
                Integer.parseInt(item.getAttr("ColumnSize")), 0, 0, false, false, false,
                Boolean.parseBoolean(item.getAttr("IsNullable")), true, Boolean.parseBoolean(item.getAttr("IsKey")), false,
                null, null, null);
        this.sessionFlags = sessionFlags;
        this.batchSize = batchSize;
    }
}
