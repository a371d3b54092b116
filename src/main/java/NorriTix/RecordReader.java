package NorriTix;

/**
 * The rows of a query read by column name (in any case): each value as text, a number or a
 * boolean, with the default given for a column the rows lack or a null value.
 */
public class RecordReader {
  private final ExecutionOptions rows;
  private final ColumnInfo[] columns;

  public RecordReader(ExecutionOptions rows) throws Exception {
    this.rows = rows;
    this.columns = rows.getColumns();
  }

  public boolean next() throws Exception {
    return rows.next();
  }

  public String getString(String name, String fallback) throws Exception {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getRemarks() != null && columns[i].getRemarks().equalsIgnoreCase(name)) {
        Object value = rows.getObject(i);
        return value == null ? fallback : value.toString();
      }
    }
    return fallback;
  }

  public int getInt(String name, int fallback) throws Exception {
    return StringUtils.toInt(getString(name, null), fallback);
  }

  /**
   * true or false in any case, or a number (not 0 for true).
   */
  public boolean getBoolean(String name, boolean fallback) throws Exception {
    String value = getString(name, null);
    return value != null && value.matches("-?\\d+") ? !value.matches("-?0+") : StringUtils.toBoolean(value, fallback);
  }

  public void close() throws Exception {
    rows.close();
  }
}
