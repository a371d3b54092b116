package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings (transform names, prefix lists) read by index; an index past the end reads as
 * the empty string.
 */
class NamespaceList {
  private final List<String> items = new ArrayList<>();

  public void add(String item) {
    items.add(item);
  }

  public String get(int i) {
    return i < items.size() ? items.get(i) : "";
  }

  public void set(int i, String item) {
    items.set(i, item);
  }

  public int size() {
    return items.size();
  }

  public void clear() {
    items.clear();
  }

  /**
   * The index of the first item equal to the text, or -1.
   */
  public int indexOf(String item) {
    return items.indexOf(item);
  }

  public void removeAt(int i) {
    items.remove(i);
  }

  @Override
  public String toString() {
    return String.join(",", items);
  }
}
