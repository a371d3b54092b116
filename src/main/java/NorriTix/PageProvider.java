package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The source of the pages of an HTTP API a read goes through, kept in the context as
 * "pageprovider": the URL of the next page is set on it. Read in parallel, it holds the items of
 * the pages read in a queue of the size set (setQueueSize), filled by batches of items
 * (setBatchSize), up to a number of items (setMaxItems, -1 for all), and tells the listener set
 * of each page; its reader takes the items as they come (hasNext, next) until it is finished.
 */
public interface PageProvider {
  void setUrl(String url);

  void setQueueSize(int size);

  void setBatchSize(int size);

  void setMaxItems(int max);

  void setPageListener(RowHandler listener);

  /**
   * Whether every item is read and taken.
   */
  boolean isFinished();

  /**
   * Waits up to timeout milliseconds (-1 without end) for another item; false when there is none.
   */
  boolean hasNext(int timeout) throws RSBException;

  RSBItem next() throws RSBException;
}
