package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The item an item operation works on: its attributes read by name.
 */
public class ItemWrapper {
  private final RSBItem item;

  public ItemWrapper(RSBItem item) {
    this.item = item;
  }

  public String getAttr(String name) throws RSBException {
    return item.getAttr(name);
  }
}
