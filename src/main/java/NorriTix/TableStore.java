package NorriTix;

import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The temporary tables of a connection, such as ErrorInfo: their columns and rows, by name in any
 * case.
 */
public class TableStore implements RowSourceProvider {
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
        Object value = columnIndex < data.get(position).size() ? data.get(position).get(columnIndex) : null;
        return value == null ? null : value.toString();
      }

      public int readBytes(int columnIndex, byte[] buffer, int offset, int count) {
        String text = getString(columnIndex);
        byte[] value = text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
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

  /**
   * Whether the name is a temporary table's: a name followed by #TEMP in any case, such as
   * Tasks#TEMP, which INSERT fills and a batch statement reads.
   */
  public static boolean isTemporary(String name) {
    return name != null && name.toLowerCase().indexOf("#temp") > 0;
  }

  public synchronized void dropTable(String name) {
    dropTable(new TableRef(name));
  }

  /**
   * Adds the item as a row: each attribute goes to the column of its name in any case, and an
   * attribute the table has no column for adds a text column to it.
   */
  public synchronized void insertItem(String name, RSBItem item) throws RSBException {
    TableRef table = new TableRef(name);
    ColumnInfo[] cols = getColumns(table);
    if (cols == null) {
      throw new RSBException("TableStore", "The table '" + name + "' does not exist.");
    }
    Vector row = new Vector();
    row.setSize(cols.length);
    for (String attr : item.listAttrs()) {
      int index = 0;
      while (index < cols.length && !cols[index].getRemarks().equalsIgnoreCase(attr)) {
        index++;
      }
      if (index == cols.length) {
        cols = java.util.Arrays.copyOf(cols, index + 1);
        cols[index] = new ColumnInfo(attr, java.sql.Types.VARCHAR, 2000);
        columns.put(key(table), cols);
        row.setSize(cols.length);
      }
      row.set(index, item.getAttr(attr));
    }
    insertRow(table, row);
  }

  /**
   * The rows of the table as items, each holding every column; a null value is given as
   * SpecialValues.NULL_VALUE.
   */
  public synchronized RSBItem[] readItems(String name) throws RSBException {
    TableRef table = new TableRef(name);
    Vector<Vector> r = getRows(table);
    if (r == null) {
      throw new RSBException("TableStore", "The table '" + name + "' does not exist.");
    }
    ColumnInfo[] cols = getColumns(table);
    RSBItem[] items = new RSBItem[r.size()];
    for (int i = 0; i < items.length; i++) {
      items[i] = ItemFactory.create();
      for (int c = 0; c < cols.length; c++) {
        Object value = c < r.get(i).size() ? r.get(i).get(c) : null;
        items[i].setAttr(cols[c].getRemarks(), value == null ? SpecialValues.NULL_VALUE : value.toString());
      }
    }
    return items;
  }

  public ResultReader openTable(TableRef table) {
    return query(table);
  }

  /**
   * The rows of name#TEMP as items; a column whose value is null is not among an item's
   * attributes.
   */
  public RSBItem[] loadTemp(String name) throws RSBException {
    RSBItem[] items = readItems(name + "#TEMP");
    for (RSBItem item : items) {
      for (String attr : item.listAttrs()) {
        if (SpecialValues.NULL_VALUE.equals(item.getAttr(attr))) {
          item.clearAttrs(attr);
        }
      }
    }
    return items;
  }

  public void dropTemp(String name) {
    dropTable(name);
  }
}
