package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The attribute store behind an item: names in the order they were first set, each with its list
 * of values. Names keep the case they were first given in, and lookups ignore case. The key index
 * (name to position) and the value lists by position are the store itself, so an item can be read
 * and cleared by position as a vector item.
 */
public class ItemSource {
  private final Hashtable<String, Integer> keyIndex = new Hashtable<String, Integer>();
  private final Vector<ArrayList<String>> values = new Vector<ArrayList<String>>();

  /**
   * The position of the attribute, or -1.
   */
  public int indexOf(String name) {
    Integer i = keyIndex.get(name);
    if (i == null) {
      for (Map.Entry<String, Integer> e : keyIndex.entrySet()) {
        if (e.getKey().equalsIgnoreCase(name)) {
          return e.getValue();
        }
      }
      return -1;
    }
    return i;
  }

  public ArrayList<String> getValues(String name) {
    int i = indexOf(name);
    return i < 0 ? null : values.get(i);
  }

  public ArrayList<String> getValues(int index) {
    return index < 0 || index >= values.size() ? null : values.get(index);
  }

  public void setValues(String name, ArrayList<String> list) {
    int i = indexOf(name);
    if (i < 0) {
      keyIndex.put(name, values.size());
      values.add(list);
    } else {
      values.set(i, list);
    }
  }

  public void setValues(int index, ArrayList<String> list) {
    values.set(index, list);
  }

  /**
   * The names as first given, in the order they were set.
   */
  public ArrayList<String> getNames() {
    String[] names = new String[values.size()];
    for (Map.Entry<String, Integer> e : keyIndex.entrySet()) {
      names[e.getValue()] = e.getKey();
    }
    ArrayList<String> list = new ArrayList<String>();
    for (String name : names) {
      list.add(name);
    }
    return list;
  }

  /**
   * Takes the attribute out; those after it move up one position.
   */
  public void remove(String name) {
    int i = indexOf(name);
    if (i < 0) {
      return;
    }
    String key = null;
    for (Map.Entry<String, Integer> e : keyIndex.entrySet()) {
      if (e.getValue() > i) {
        e.setValue(e.getValue() - 1);
      } else if (e.getValue() == i) {
        key = e.getKey();
      }
    }
    keyIndex.remove(key);
    values.remove(i);
  }

  public void clear() {
    values.clear();
    keyIndex.clear();
  }

  /**
   * The live index of names to positions.
   */
  public Hashtable<String, Integer> getKeyIndex() {
    return keyIndex;
  }

  /**
   * The live value lists by position.
   */
  public Vector<ArrayList<String>> getValueLists() {
    return values;
  }
}
