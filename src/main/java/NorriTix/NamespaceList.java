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
}
