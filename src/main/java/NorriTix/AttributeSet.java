package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An item of a running script: a named attribute store with a parent item. Unqualified names a
 * script reads are looked up here and, when asked to inherit, in the parents.
 */
public class AttributeSet extends ItemSource {
  private String name;
  private AttributeSet parent;

  public AttributeSet() {
  }

  public AttributeSet(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public AttributeSet getParent() {
    return parent;
  }

  public void setParent(AttributeSet parent) {
    this.parent = parent;
  }

  /**
   * Replaces every value of the attribute with this one.
   */
  public void setAttr(String attr, String value) {
    ArrayList<String> list = new ArrayList<String>();
    list.add(value);
    setValues(attr, list);
  }

  /**
   * Adds a value after those the attribute has.
   */
  public void addAttr(String attr, String value) {
    ArrayList<String> list = getValues(attr);
    list = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    list.add(value);
    setValues(attr, list);
  }

  /**
   * Sets the attribute as an item's setAttr does: a name ending in # adds the value after those
   * the attribute (named without the #) has, any other name has the value in place of its values.
   */
  public void add(String attr, String value) {
    if (attr.endsWith("#")) {
      addAttr(attr.substring(0, attr.length() - 1), value);
    } else {
      setAttr(attr, value);
    }
  }

  /**
   * The first value of the attribute here or, when absent, in the parents; null when none has it.
   */
  public String getAttr(String attr) {
    Vector values = getValues(attr, true);
    return values == null || values.isEmpty() ? null : (String) values.elementAt(0);
  }

  /**
   * The values of the attribute, or null. With inherit, an attribute this item lacks is taken
   * from the nearest parent that has it.
   */
  public Vector getValues(String attr, boolean inherit) {
    for (AttributeSet set = this; set != null; set = inherit ? set.parent : null) {
      ArrayList<String> list = set.getValues(attr);
      if (list != null) {
        return new Vector(list);
      }
    }
    return null;
  }

  /**
   * The attributes whose names match the key: "*" for all, "prefix:*" for those of a prefix,
   * otherwise the one named. With inherit, those of the parents that this item lacks are added.
   */
  public AttributeSet getChild(String key, boolean inherit) {
    AttributeSet child = new AttributeSet(name);
    for (AttributeSet set = this; set != null; set = inherit ? set.parent : null) {
      for (String attr : set.getNames()) {
        boolean match = key.equals("*") || (key.endsWith(":*") && attr.toLowerCase().startsWith(key.substring(0, key.length() - 1).toLowerCase()))
            || attr.equalsIgnoreCase(key);
        if (match && child.getValues(attr) == null) {
          child.setValues(attr, new ArrayList<String>(set.getValues(attr)));
        }
      }
    }
    return child;
  }

  /**
   * Takes out the attributes whose names match the key, as getChild matches them.
   */
  public void filter(String key) {
    for (String attr : getChild(key, false).getNames()) {
      remove(attr);
    }
  }

  /**
   * The name under which the context keeps the items a key refers to: the item's own name for
   * "*", otherwise the key.
   */
  public String getKey(String key) {
    return key == null || key.equals("*") ? name : key;
  }

  /**
   * Empties the item and gives it a new name.
   */
  public void reset(String newName) {
    clear();
    name = newName;
  }

  /**
   * Appends every value of the other item.
   */
  public void addAll(AttributeSet other) {
    if (other == null) {
      return;
    }
    for (String attr : other.getNames()) {
      for (String v : other.getValues(attr)) {
        addAttr(attr, v);
      }
    }
  }

  /**
   * Replaces this item's attributes with those of the other; with inherit, the other's inherited
   * attributes too.
   */
  public void assign(AttributeSet other, boolean inherit) {
    clear();
    AttributeSet from = other.getChild("*", inherit);
    for (String attr : from.getNames()) {
      setValues(attr, from.getValues(attr));
    }
  }

  /**
   * A copy of the other item; of none, an empty item.
   */
  public static AttributeSet copyOf(AttributeSet other, boolean inherit) {
    AttributeSet copy = new AttributeSet(other == null ? null : other.getName());
    if (other != null) {
      copy.assign(other, inherit);
    }
    return copy;
  }

  /**
   * The value at the index (1 for the first) of the attribute, or null.
   */
  public String getValue(String name, boolean inherit, int index) throws rssbus.RSBException {
    Vector values = getValues(name, inherit);
    return values == null || index < 1 || index > values.size() ? null : (String) values.elementAt(index - 1);
  }

  public int getAttrCount(String name, boolean inherit) throws rssbus.RSBException {
    Vector values = getValues(name, inherit);
    return values == null ? 0 : values.size();
  }

  /**
   * Sets every attribute of the other item here, in place of the values this item has.
   */
  public void putAll(AttributeSet other, boolean inherit) throws rssbus.RSBException {
    AttributeSet from = other.getChild("*", inherit);
    for (String attr : from.getNames()) {
      setValues(attr, new ArrayList<String>(from.getValues(attr)));
    }
  }
}
