package NorriTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import rssbus.RSBException;

/**
 * A list of items found by position or by display name. Subclasses name their items and say how a
 * bad index or name is reported.
 */
public abstract class ItemCollection<T> implements Comparator<T> {
  protected List<T> items;

  protected ItemCollection(T[] initial) {
    items = new ArrayList<T>(Arrays.asList(initial));
  }

  public T itemAt(int index) throws RSBException {
    if (index < 0 || index >= items.size()) {
      throwInvalidIndex(index);
    }
    return items.get(index);
  }

  /**
   * The first item whose display name equals the name in any case.
   */
  public T itemNamed(String name) throws RSBException {
    for (T item : items) {
      if (toDisplayName(item).equalsIgnoreCase(name)) {
        return item;
      }
    }
    throwInvalidName(name);
    return null;
  }

  protected abstract String toDisplayName(T item);

  protected abstract void throwInvalidIndex(int index) throws RSBException;

  protected abstract void throwInvalidName(String name) throws RSBException;
}
