package NorriTix;

/**
 * The columns of a table as a query sees them: name, SQL type and the schema's attributes of
 * each (other:xPath and the like).
 */
public class ResultCollector {
  private final ColumnInfo[] columns;

  public ResultCollector(ColumnInfo[] columns) {
    this.columns = columns == null ? new ColumnInfo[0] : columns;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public String getColumnName(int index) {
    return columns[index].getSourceName();
  }

  /**
   * An attribute the schema gives the column, or null.
   */
  public String getColumnAttr(int index, String attr) {
    return columns[index].getProperty(attr);
  }

  /**
   * The java.sql.Types code of the named column, in any case, or Types.OTHER.
   */
  public int getColumnType(String name) {
    for (ColumnInfo c : columns) {
      if (name.equalsIgnoreCase(c.getSourceName())) {
        return c.getDataType();
      }
    }
    return java.sql.Types.OTHER;
  }
}
