/*
 * Exposes a list of RSBItems as a forward-only row cursor whose column values come from item
 * attributes. next advances through the list. getObjectAs reads the attribute named by the
 * column's remarks from the current item and converts it with the supplied ValueConverter. close
 * resets the position and clears the list that was passed in.
 */
package NorriTix;

import java.util.List;

import rssbus.RSBItem;

public final class RSBItemCursor implements ExecutionOptions {
  private int position;
  private RSBItem currentItem;
  private final ColumnFilter[] columns;
  private final List<RSBItem> items;
  private final ValueConverter valueConverter;

  public RSBItemCursor(ColumnInfo[] column, List<RSBItem> items, ValueConverter valueConverter) {
    // A column array whose first entry is a ColumnFilter is used as it is, and otherwise every
    // column is converted; null or empty gives no columns.
    if(column != null && column.length > 0) {
      if(!(column[0] instanceof ColumnFilter))
        this.columns = ValueUtils.toColumnFilters(column);
      else
        this.columns = (ColumnFilter[])column;
    } else {
      this.columns = new ColumnFilter[0];
    }
    this.items = items;
    this.valueConverter = valueConverter;
    // -1 places the cursor before the first row, so the first next() returns item 0.
    position = -1;
    currentItem = null;
  }

  public boolean previous() throws Exception {
    return false;
  }

  public boolean next() throws Exception {
    if(items == null)
      return false;
    if(position + 1 >= items.size())
      return false;
    currentItem = items.get(++position);
    return true;
  }

  public boolean absolute(int row) throws Exception {
    return false;
  }

  public void close() throws Exception {
    currentItem = null;
    position = -1;
    if(items != null)
      items.clear();
  }

  public ColumnInfo[] getColumns() throws Exception {
    return columns;
  }

  public Object getObject(int columnIndex) throws Exception {
    return getObjectAs(columnIndex, columns[columnIndex].getDataType());
  }

  public Object getObjectAs(int columnIndex, int requestedDataType) throws Exception {
    // Before the first next() or after close there is no current item, so every value reads as
    // null.
    if(currentItem == null) {
      return null;
    } else {
      ColumnInfo column = columns[columnIndex];
      String attrValue = currentItem.getAttr(column.getRemarks());
      return valueConverter.convert(attrValue, requestedDataType, 255, null);
    }
  }

  public int getColumnCount() {
    return columns.length;
  }

  public int getRowCount() throws Exception {
    return items != null ? items.size() : 0;
  }

  public void setListener(final ExecutionListener handler) {

  }
}
