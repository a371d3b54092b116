package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The item an item operation works on: its attributes read by name; for the Azure sign-in the
 * token request starts from it (a copy of the operation's inputs).
 */
public class ItemWrapper extends BaseAuthProvider {
  private final RSBItem item;

  public ItemWrapper(RSBItem item) {
    this.item = item;
  }

  @Override
  public RSBItem buildItem(rssbus.RSBContext context) throws RSBException {
    return buildItem(context, item);
  }

  public String getAttr(String name) throws RSBException {
    return item.getAttr(name);
  }
}
