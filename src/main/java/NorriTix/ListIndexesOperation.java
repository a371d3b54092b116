package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The core operation RSSBUS.COREOPS.LISTINDEXES (coreListIndexes), which SYS_INDEXES.RSD pushes:
 * the indexes of the table TableName names. A table's only index is its primary key, a unique
 * index of its key columns (in their order) named PrimaryKey; a table without keys has none.
 */
final class ListIndexesOperation implements RSBOperation {
    @Override
    public String info() {
        return "<rsb:info title=\"ListIndexes\" desc=\"Lists the indexes of a table.\">\r\n"
            + "  <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" required=\"True\"/>\r\n"
            + "  <output name=\"*\"/>\r\n"
            + "</rsb:info>";
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
        String table = context.getInput("TableName");
        ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
        if (StringUtils.isNullOrEmpty(table) || connection == null) {
            return;
        }
        List<String> keys = new ArrayList<String>();
        if (AppAttributeUtil.getTableAttributes(context, table, false) != null) {
            // a table of a schema file: its attr entries marked key
            for (ColumnInfo column : connection.getColumns(null, null, table)) {
                if (StringUtils.toBoolean(column.getProperty("key"), false) || StringUtils.toBoolean(column.getProperty("iskey"), false)) {
                    keys.add(column.getSourceName());
                }
            }
        } else {
            // else the columns the provider lists with IsKey
            RSBItem input = ItemFactory.create();
            input.setAttr("TableName", table);
            context.call(new RestadoOperation.SysTableColumns(), input, column -> {
                if (StringUtils.toBoolean(column.getAttr("IsKey"), false)) {
                    keys.add(column.getAttr("ColumnName"));
                }
            });
        }
        for (String key : keys) {
            context.setOutput("IndexName", "PrimaryKey");
            context.setOutput("ColumnName", key);
            context.setOutput("CatalogName", connection.getCatalog());
            context.setOutput("SchemaName", connection.getSchema());
            context.setOutput("TableName", table);
            context.setOutput("IsUnique", "true");
            context.setOutput("IsPrimary", "true");
            context.setOutput("Type", String.valueOf(java.sql.DatabaseMetaData.tableIndexOther));
            context.setOutput("SortOrder", "A");
            context.pushItem();
        }
    }
}
