package NorriTix;

import java.util.List;
import java.util.Vector;

import rssbus.RSBItem;

/**
 * Where a ResultSetWriter writes a result: its columns, then its rows as items or as values.
 */
public interface ResultTarget {
    void setColumns(List<ColumnInfo> columns);

    void writeItem(RSBItem item);

    void writeRow(Vector values) throws Exception;
}
