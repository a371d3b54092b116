package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBException;

/**
 * An item whose attributes a provider gives when they are read and takes when they are set, such
 * as the web host's session (_session), the runtime's own values (_rsb) and the server's settings
 * (_settings), and the statement a script runs for (_query). The context keeps it under its name
 * like any item. A provider gives its values through getAttr or lookup, and its names through
 * listAttrs or getKeys.
 */
public abstract class AttributeProvider extends AttributeSet {
  /**
   * The name the item is read under.
   */
  protected String prefix;

  @Override
  public String getName() {
    return getTypeName();
  }

  /**
   * The name the item is read under: the prefix.
   */
  public String getTypeName() {
    return prefix;
  }

  /**
   * The value of the attribute, or null: the first that lookup gives.
   */
  public String getAttr(String name, boolean autoCreate) throws RSBException {
    Vector values = lookup(name);
    return values == null || values.isEmpty() ? null : (String) values.elementAt(0);
  }

  /**
   * The values of the attribute, or null: the one getAttr gives.
   */
  public Vector lookup(String key) throws RSBException {
    String value = getAttr(key, false);
    if (value == null) {
      return null;
    }
    Vector values = new Vector();
    values.add(value);
    return values;
  }

  /**
   * An item the provider gives takes no values.
   */
  public void put(String name, String value) throws RSBException {
    throw new RSBException(getName(), "The attribute " + name + " cannot be set.");
  }

  /**
   * The names of the attributes that match the pattern ("*" for all): those of getKeys.
   */
  public Vector listAttrs(String name, boolean forceCreate) {
    Vector names = new Vector();
    for (String key : getKeys()) {
      if (StringUtils.matchesWildcard(name == null ? "*" : name, key)) {
        names.add(key);
      }
    }
    return names;
  }

  public String[] getKeys() {
    return (String[]) listAttrs("*", false).toArray(new String[0]);
  }

  /**
   * A provider of the same attributes, limited to those the name matches where the provider can;
   * this one where it cannot.
   */
  public AttributeSet createChild(String name, boolean forceCreate) throws RSBException {
    return this;
  }

  /**
   * Takes the attribute out; the provider keeps no other store than the item's own.
   */
  public void deleteAttr(String name) throws RSBException {
    super.remove(name);
  }

  @Override
  public ArrayList<String> getValues(String name) {
    Vector values;
    try {
      values = lookup(name);
    } catch (RSBException ex) {
      throw new IllegalStateException(ex.getMessage(), ex);
    }
    return values == null ? null : new ArrayList<String>(values);
  }

  /**
   * The names listAttrs gives that have a value.
   */
  @Override
  public ArrayList<String> getNames() {
    ArrayList<String> names = new ArrayList<String>();
    for (Object name : listAttrs("*", false)) {
      if (getValues((String) name) != null) {
        names.add((String) name);
      }
    }
    return names;
  }

  /**
   * Hands the last of the values to the provider.
   */
  @Override
  public void setValues(String name, ArrayList<String> list) {
    try {
      put(name, list.isEmpty() ? "" : list.get(list.size() - 1));
    } catch (RSBException ex) {
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }

  @Override
  public void remove(String name) {
    try {
      deleteAttr(name);
    } catch (RSBException ex) {
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }
}
