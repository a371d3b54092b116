package NorriTix;

/**
 * The columns rows are read into (RSBHelper.readRows): the name each is read by from the reader,
 * and beside it, at the same position, the column it gives.
 */
public class RowLayout {
  public String[] names;
  public ColumnInfo[] columns;

  public RowLayout(String[] names, ColumnInfo[] columns) {
    this.names = names;
    this.columns = columns;
  }
}
