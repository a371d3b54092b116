package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The item the runtime hands out, backed by an ItemSource. An item that is not editable refuses
 * setAttr.
 */
public class ItemImpl implements RSBItem {
  private final ItemSource source;
  private boolean editable = true;

  public ItemImpl(ItemSource source) {
    this.source = source;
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
    ArrayList<String> list = source.getValues(name);
    if (list == null || index < 0 || index >= list.size()) {
      return null;
    }
    return list.get(index);
  }

  @Override
  public int getAttrCount(String name) throws RSBException {
    ArrayList<String> list = source.getValues(name);
    return list == null ? 0 : list.size();
  }

  /**
   * Replaces every value of the attribute with this one.
   */
  @Override
  public void setAttr(String name, String value) throws RSBException {
    if (!editable) {
      throw new RSBException("500", "The item is read-only: the attribute '" + name + "' cannot be set.");
    }
    ArrayList<String> list = new ArrayList<String>();
    list.add(value);
    source.setValues(name, list);
  }
}
