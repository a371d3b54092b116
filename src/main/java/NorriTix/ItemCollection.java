package NorriTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import rssbus.RSBException;

/**
 * A list of items found by position or by display name. Subclasses name their items and say how a
 * bad index or name is reported; each of those steps has a second name some subclasses give it
 * (getItem and getByOrdinal for itemAt, findItem and getByName for itemNamed, describeRow for
 * toDisplayName, failInvalidIndex and failInvalidName for the throw steps, selectField for
 * getFieldValue, keyOf for getKey, compareValues for compareText).
 */
public abstract class ItemCollection<T> implements Comparator<T> {
  protected List<T> items;

  protected ItemCollection(T[] initial) {
    items = new ArrayList<T>(Arrays.asList(initial));
  }

  /**
   * A list of the one item.
   */
  protected ItemCollection(T item) {
    items = new ArrayList<T>();
    items.add(item);
  }

  public int count() {
    return items.size();
  }

  public T itemAt(int index) throws RSBException {
    if (index < 0 || index >= items.size()) {
      throwInvalidIndex(index);
    }
    return items.get(index);
  }

  public T getItem(int index) throws RSBException {
    return itemAt(index);
  }

  public T getByOrdinal(int index) throws RSBException {
    return itemAt(index);
  }

  /**
   * The first item whose key, or else whose display name, equals the name in any case.
   */
  public T itemNamed(String name) throws RSBException {
    for (T item : items) {
      if (getKey(item) != null && getKey(item).equalsIgnoreCase(name)) {
        return item;
      }
    }
    for (T item : items) {
      if (StringUtils.equalsIgnoreCase(toDisplayName(item), name)) {
        return item;
      }
    }
    throwInvalidName(name);
    return null;
  }

  public T findItem(String name) throws RSBException {
    return itemNamed(name);
  }

  public T getByName(String name) throws RSBException {
    return itemNamed(name);
  }

  /**
   * The name an item is found by: its text, unless a subclass names it.
   */
  protected String toDisplayName(T item) {
    return describeRow(item);
  }

  protected String describeRow(T item) {
    return String.valueOf(item);
  }

  /**
   * The key an item is found by before the display names are tried; null for none.
   */
  protected String getKey(T item) {
    return keyOf(item);
  }

  protected String keyOf(T item) {
    return null;
  }

  /**
   * The value of the item's field of the name given: its display name, unless a subclass reads
   * its fields.
   */
  protected String getFieldValue(T item, String fieldName) {
    return selectField(item, fieldName);
  }

  protected String selectField(T item, String fieldName) {
    return toDisplayName(item);
  }

  public String getFieldValue(int index, String fieldName) throws RSBException {
    return getFieldValue(itemAt(index), fieldName);
  }

  public String getFieldValue(String name, String fieldName) throws RSBException {
    return getFieldValue(itemNamed(name), fieldName);
  }

  public String[] getFieldValues(int index, String fieldName) throws RSBException {
    return new String[] { getFieldValue(index, fieldName) };
  }

  public String[] getFieldValues(String name) throws RSBException {
    return new String[] { toDisplayName(itemNamed(name)) };
  }

  /**
   * Whether the item passes a filter: with a pattern, its field's value matches it in any case,
   * % standing for any run of characters. The filter type is the subclass's to read.
   */
  protected boolean matchesFilter(T item, int filterType, String filterField, String filterPattern) {
    return filterPattern == null || StringUtils.matches(filterPattern, getFieldValue(item, filterField));
  }

  /**
   * Texts compared in any case, null before any text.
   */
  protected int compareText(String a, String b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    return a.compareToIgnoreCase(b);
  }

  protected int compareValues(String a, String b) {
    return compareText(a, b);
  }

  protected void throwInvalidIndex(int index) throws RSBException {
    failInvalidIndex(index);
  }

  protected void failInvalidIndex(int index) throws RSBException {
    throw new RSBException("SqlException", ExceptionFactory.format("Invalid index [{0}].", index));
  }

  protected void throwInvalidName(String name) throws RSBException {
    failInvalidName(name);
  }

  protected void failInvalidName(String name) throws RSBException {
    throw new RSBException("SqlException", ExceptionFactory.format("Invalid name '{0}'.", name));
  }
}
