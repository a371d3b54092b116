package NorriTix;

/**
 * One value of a row (DataRow): the value an expression of the query gives for the row.
 */
public class RowItem {
  private final Object value;

  public RowItem(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
