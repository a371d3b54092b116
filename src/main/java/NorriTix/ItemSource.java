package NorriTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The attribute store behind an item: names in the order they were first set, each with its list
 * of values. Names are kept lowercased, so lookups ignore case.
 */
public class ItemSource {
  private final LinkedHashMap<String, ArrayList<String>> values = new LinkedHashMap<String, ArrayList<String>>();
  private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();

  public ArrayList<String> getValues(String name) {
    return values.get(name.toLowerCase());
  }

  public void setValues(String name, ArrayList<String> list) {
    String key = name.toLowerCase();
    if (!names.containsKey(key)) {
      names.put(key, name);
    }
    values.put(key, list);
  }

  /**
   * The names as first given, in the order they were set.
   */
  public ArrayList<String> getNames() {
    return new ArrayList<String>(names.values());
  }

  public void remove(String name) {
    values.remove(name.toLowerCase());
    names.remove(name.toLowerCase());
  }

  public void clear() {
    values.clear();
    names.clear();
  }
}
