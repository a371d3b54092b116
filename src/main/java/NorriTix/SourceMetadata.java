package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

/**
 * The columns of the table a command reads, from the row sets of the tables by lower-case name;
 * strict makes a table with no row set an error, otherwise it is read with no columns.
 */
public class SourceMetadata {
    final ColumnBinding binding;

    public SourceMetadata(DateContext connection, KeyMaterial command, Hashtable sources, boolean strict) throws Exception {
        TableRef table = command.getTable();
        RowSet rows = table == null || sources == null ? null : (RowSet) sources.get(table.getTableName().toLowerCase());
        if (rows == null && strict) {
            throw new RSBException("Query", "The table " + (table == null ? "" : table.getTableName()) + " has no rows to read.");
        }
        binding = new ColumnBinding(table, rows == null ? new RowSet(new ColumnInfo[0]) : rows);
    }
}
