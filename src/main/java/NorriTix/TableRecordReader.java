package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Maps a table of the metadata (an ItemKey: catalog, schema, name, type and its name=value
 * properties) to and from a row of the sys_tables cache table.
 */
class TableRecordReader extends ColumnsMapper<ItemKey> {
    private static final ColumnDef3[] COLUMNS = {
            new ColumnDef3("CatalogName", 0),
            new ColumnDef3("SchemaName", 1),
            new ColumnDef3("TableName", 2),
            new ColumnDef3("TableType", 3),
            new ColumnDef3("ExtraInfo", 4, Types.VARCHAR, 0xffff)
    };

    @Override
    public ColumnDef3[] getColumns() {
        return COLUMNS;
    }

    @Override
    public Vector toRow(Object item) {
        ItemKey table = (ItemKey) item;
        Vector row = new Vector();
        row.add(table.getSiteUrl());
        row.add(table.getLibraryName());
        row.add(table.getFolderPath());
        row.add(table.getItemName());
        row.add(buildExtraInfo(table));
        return row;
    }

    @Override
    protected void appendExtraInfo(ItemKey table, StringBuilder buffer) {
        for (String pair : table.getValues()) {
            int eq = pair.indexOf('=');
            appendInfo(buffer, eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
    }

    @Override
    public ItemKey fromRow(ExecutionOptions options) throws Exception {
        List items = parseExtraItems(getValue(options, 4, null));
        List<String> values = new ArrayList<String>();
        for (int i = 0; i + 1 < items.size(); i += 2) {
            values.add(items.get(i) + "=" + items.get(i + 1));
        }
        return new ItemKey(getValue(options, 0, null), getValue(options, 1, null), getValue(options, 2, null),
                getValue(options, 3, null), null, null, false, values);
    }
}
