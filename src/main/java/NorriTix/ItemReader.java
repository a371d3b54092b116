package NorriTix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads items as rows: the columns are the attribute names of the items in the order first met,
 * and an item without one of them reads null there.
 */
public class ItemReader<T extends RSBItem> extends ResultReader {
  private final Vector<T> items;
  private final ArrayList<String> names = new ArrayList<String>();
  private int position = -1;

  public ItemReader(Vector<T> items) {
    this.items = items;
    for (T item : items) {
      for (String name : item.listAttrs()) {
        if (getColumnIndex(name) < 0) {
          names.add(name);
        }
      }
    }
  }

  public int size() {
    return items.size();
  }

  public boolean isNull(int columnIndex) throws RSBException {
    return getString(columnIndex) == null;
  }

  public String getString(int columnIndex) throws RSBException {
    return items.get(position).getAttr(names.get(columnIndex));
  }

  public int readBytes(int columnIndex, byte[] buffer, int offset, int count) throws RSBException {
    String text = getString(columnIndex);
    byte[] value = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    int n = Math.min(count, value.length);
    System.arraycopy(value, 0, buffer, offset, n);
    return n;
  }

  public void close() {
  }

  public boolean hasMore() {
    return ++position < items.size();
  }

  public String[] getColumnNames() {
    return names.toArray(new String[0]);
  }

  public int getColumnIndex(String name) {
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }
}
