package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The item the runtime hands out, backed by an ItemSource. An item that is not editable refuses
 * setAttr.
 */
public class ItemImpl implements RSBItem {
  private final ItemSource source;
  private boolean editable = true;
  private boolean vector;

  public ItemImpl(ItemSource source) {
    this.source = source;
  }

  /**
   * An item over the source that is a vector item (read by position) or not.
   */
  public ItemImpl(ItemSource source, boolean vector) {
    this.source = source;
    this.vector = vector;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public ItemSource getSource() {
    return source;
  }

  @Override
  public String getAttr(String name) throws RSBException {
    return getAttr(name, 0);
  }

  @Override
  public String getAttr(String name, int index) throws RSBException {
    return valueAt(source.getValues(name), index);
  }

  @Override
  public int getAttrCount(String name) throws RSBException {
    ArrayList<String> list = source.getValues(name);
    return list == null ? 0 : list.size();
  }

  /**
   * Replaces every value of the attribute with this one. A name ending in # adds the value after
   * the attribute's others, and name#n sets its n-th value (from 1).
   */
  @Override
  public void setAttr(String name, String value) throws RSBException {
    int hash = name.lastIndexOf('#');
    if (hash > 0 && name.substring(hash + 1).matches("[0-9]*")) {
      String n = name.substring(hash + 1);
      if (n.length() == 0) {
        appendAttr(name.substring(0, hash), value);
      } else {
        setAttr(name.substring(0, hash), value, Integer.parseInt(n) - 1);
      }
      return;
    }
    checkEditable(name);
    ArrayList<String> list = new ArrayList<String>();
    list.add(value);
    source.setValues(name, list);
  }

  @Override
  public void setAttr(String name, String value, int index) throws RSBException {
    checkEditable(name);
    ArrayList<String> old = source.getValues(name);
    ArrayList<String> list = old == null ? new ArrayList<String>() : new ArrayList<String>(old);
    if (index < list.size()) {
      list.set(index, value);
    } else {
      list.add(value);
    }
    source.setValues(name, list);
  }

  /**
   * Adds a value after those the attribute has; a null value adds nothing.
   */
  @Override
  public void appendAttr(String name, String value) throws RSBException {
    if (value != null) {
      setAttr(name, value, Integer.MAX_VALUE);
    }
  }

  @Override
  public void clearAttrs(String name) throws RSBException {
    if (name == null || name.equals("*")) {
      source.clear();
      return;
    }
    for (String n : source.getNames()) {
      if (name.endsWith(":*") ? n.toLowerCase().startsWith(name.substring(0, name.length() - 1).toLowerCase()) : n.equalsIgnoreCase(name)) {
        source.remove(n);
      }
    }
  }

  @Override
  public int getAttrIndex(String name) {
    return source.indexOf(name);
  }

  @Override
  public String getAttr(int attrIndex, int valueIndex) {
    return valueAt(source.getValues(attrIndex), valueIndex);
  }

  @Override
  public int getAttrCount(int attrIndex) {
    ArrayList<String> list = source.getValues(attrIndex);
    return list == null ? 0 : list.size();
  }

  @Override
  public void setAttr(int attrIndex, String value) throws RSBException {
    checkEditable("" + attrIndex);
    ArrayList<String> list = new ArrayList<String>();
    list.add(value);
    source.setValues(attrIndex, list);
  }

  @Override
  public Hashtable getKeyIndex() {
    return source.getKeyIndex();
  }

  @Override
  public void setKeyIndex(java.util.Map index) throws RSBException {
    Vector lists = new Vector(source.getValueLists());
    clearAttrs("*");
    java.util.TreeMap<Integer, String> byPosition = new java.util.TreeMap<Integer, String>();
    for (Object e : index.entrySet()) {
      java.util.Map.Entry entry = (java.util.Map.Entry) e;
      byPosition.put(((Number) entry.getValue()).intValue(), String.valueOf(entry.getKey()));
    }
    for (java.util.Map.Entry<Integer, String> e : byPosition.entrySet()) {
      Object values = e.getKey() < lists.size() ? lists.get(e.getKey()) : null;
      source.setValues(e.getValue(), values == null ? new ArrayList<String>() : new ArrayList<String>((List) values));
    }
  }

  @Override
  public Vector getValues() {
    return source.getValueLists();
  }

  @Override
  public void setValues(Vector values) throws RSBException {
    for (int i = 0; i < values.size() && i < source.getValueLists().size(); i++) {
      Object v = values.get(i);
      ArrayList<String> list = new ArrayList<String>();
      if (v instanceof List) {
        for (Object o : (List) v) {
          list.add(o == null ? null : o.toString());
        }
      } else {
        list.add(v == null ? null : v.toString());
      }
      source.setValues(i, list);
    }
  }

  @Override
  public void useVectorItem(boolean vector) {
    this.vector = vector;
  }

  @Override
  public boolean isVectorItem() {
    return vector;
  }

  @Override
  public void copyFrom(RSBItem other) throws RSBException {
    ItemSource from = ((ItemImpl) other).getSource();
    for (String name : from.getNames()) {
      source.setValues(name, new ArrayList<String>(from.getValues(name)));
    }
  }

  private static String valueAt(ArrayList<String> list, int index) {
    return list == null || index < 0 || index >= list.size() ? null : list.get(index);
  }

  private void checkEditable(String name) throws RSBException {
    if (!editable) {
      throw new RSBException("500", "The item is read-only: the attribute '" + name + "' cannot be set.");
    }
  }

  @Override
  public String[] listAttrs() {
    return source.getNames().toArray(new String[0]);
  }

  /**
   * A copy of the item's attributes, which stays as it is when the item changes.
   */
  public AttributeSet getAttributes() {
    AttributeSet copy = new AttributeSet();
    for (String name : source.getNames()) {
      copy.setValues(name, new ArrayList<String>(source.getValues(name)));
    }
    return copy;
  }
}
