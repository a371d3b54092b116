package NorriTix;

import java.util.Vector;

/**
 * A list its subclasses read with their own item type.
 */
class BaseList {
  protected Vector<Object> items = new Vector<Object>();

  public void add(Object item) {
    items.add(item);
  }

  public int size() {
    return items.size();
  }
}
