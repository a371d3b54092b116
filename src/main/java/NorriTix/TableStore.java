package NorriTix;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The temporary tables of a connection, such as ErrorInfo: their columns and rows, by name in any
 * case.
 */
public class TableStore {
  private final Hashtable<String, ColumnInfo[]> columns = new Hashtable<String, ColumnInfo[]>();
  private final Hashtable<String, Vector<Vector>> rows = new Hashtable<String, Vector<Vector>>();

  private static String key(TableRef table) {
    return table.getTableName().toLowerCase();
  }

  public synchronized void createTable(TableRef table, ColumnInfo[] cols) {
    columns.put(key(table), cols);
    rows.put(key(table), new Vector<Vector>());
  }

  /**
   * Drops the table; one that does not exist is no error.
   */
  public synchronized void dropTable(TableRef table) {
    columns.remove(key(table));
    rows.remove(key(table));
  }

  public synchronized void insertRow(TableRef table, Vector row) throws rssbus.RSBException {
    Vector<Vector> r = rows.get(key(table));
    if (r == null) {
      throw new rssbus.RSBException("TableStore", "The table '" + table.getTableName() + "' does not exist.");
    }
    r.add(row);
  }

  public synchronized ColumnInfo[] getColumns(TableRef table) {
    return columns.get(key(table));
  }

  /**
   * The rows of the table, or null when it does not exist.
   */
  public synchronized Vector<Vector> getRows(TableRef table) {
    return rows.get(key(table));
  }
}
