package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Changes the items of a run as they pass (transform:* inputs): start once with the context,
 * processItem for each item, finish at the end; it tells whether its first item was a header.
 */
public abstract class ItemTransform {
  public abstract void start(RSBContext context) throws RSBException;

  public abstract void processItem(RSBItem item) throws RSBException;

  /**
   * Whether the header row is shown.
   */
  public abstract boolean showHeader();

  /**
   * Whether the item processed last was the header it sends.
   */
  public abstract boolean sendsHeader();

  public abstract boolean isFirstRow();

  public abstract void finish(RSBContext context) throws RSBException;
}
