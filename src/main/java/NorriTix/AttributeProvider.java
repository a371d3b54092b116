package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBException;

/**
 * An item whose attributes a provider gives when they are read and takes when they are set, such
 * as the web host's session (_session), the runtime's own values (_rsb) and the server's settings
 * (_settings). The context keeps it under its prefix like any item.
 */
public abstract class AttributeProvider extends AttributeSet {
  /**
   * The name the item is read under.
   */
  protected String prefix;

  @Override
  public String getName() {
    return prefix;
  }

  /**
   * The value of the attribute, or null.
   */
  public abstract String getAttr(String name, boolean autoCreate) throws RSBException;

  public abstract void put(String name, String value) throws RSBException;

  /**
   * The names of the attributes that match the pattern ("*" for all).
   */
  public abstract Vector listAttrs(String name, boolean forceCreate);

  /**
   * A provider of the same attributes, limited to those the name matches where the provider can.
   */
  public abstract AttributeSet createChild(String name, boolean forceCreate) throws RSBException;

  /**
   * Takes the attribute out; the provider keeps no other store than the item's own.
   */
  public void deleteAttr(String name) throws RSBException {
    super.remove(name);
  }

  @Override
  public ArrayList<String> getValues(String name) {
    String value;
    try {
      value = getAttr(name, false);
    } catch (RSBException ex) {
      throw new IllegalStateException(ex.getMessage(), ex);
    }
    if (value == null) {
      return null;
    }
    ArrayList<String> list = new ArrayList<String>();
    list.add(value);
    return list;
  }

  @Override
  public ArrayList<String> getNames() {
    return new ArrayList<String>(listAttrs("*", false));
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
