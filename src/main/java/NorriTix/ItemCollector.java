/*
 * Gathers pushed rows in memory: each push copies the context's current output item into a new
 * item and appends it. getItems hands back the live Vector, and setItems ignores its argument.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/** Collects downloaded rows to memory. */
class ItemCollector implements DownloadCallback, ItemPusher {
  private Vector<RSBItem> items = new Vector<RSBItem>();

  /** Get the list of downloaded items. */
  public Vector<RSBItem> getItems() {
    return items;
  }

  @Override
  public void push(RSBContext ctx) throws RSBException {
    RSBItem item = ctx.createItem();
    StringUtils.copyAttributes(ctx.getOutputItem(), item, false);
    items.add(item);
  }


  @Override
  public void setItems(ArrayList<rssbus.RSBItem> pending) {
  }
}
