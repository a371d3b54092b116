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

  /**
   * The table's rows, read in order: each hasMore() moves to the next row and says whether there
   * is one. A table that does not exist reads as no rows.
   */
  public synchronized ResultReader query(TableRef table) {
    final ColumnInfo[] cols = columns.get(key(table)) == null ? new ColumnInfo[0] : columns.get(key(table));
    final Vector<Vector> data = rows.get(key(table)) == null ? new Vector<Vector>() : new Vector<Vector>(rows.get(key(table)));
    return new ResultReader() {
      private int position = -1;

      public int size() {
        return data.size();
      }

      public boolean isNull(int columnIndex) {
        return getString(columnIndex) == null;
      }

      public String getString(int columnIndex) {
        Object value = data.get(position).get(columnIndex);
        return value == null ? null : value.toString();
      }

      public int readBytes(int columnIndex, byte[] buffer, int offset, int count) {
        byte[] value = String.valueOf(getString(columnIndex)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int n = Math.min(count, value.length);
        System.arraycopy(value, 0, buffer, offset, n);
        return n;
      }

      public void close() {
      }

      public boolean hasMore() {
        return ++position < data.size();
      }

      public String[] getColumnNames() {
        String[] names = new String[cols.length];
        for (int i = 0; i < cols.length; i++) {
          names[i] = cols[i].getRemarks();
        }
        return names;
      }

      public int getColumnIndex(String name) {
        String[] names = getColumnNames();
        for (int i = 0; i < names.length; i++) {
          if (name.equalsIgnoreCase(names[i])) {
            return i;
          }
        }
        return -1;
      }
    };
  }
}
