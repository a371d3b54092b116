package NorriTix;

import rssbus.RSBException;

/**
 * Receives the entries of a SharePoint REST answer, one call each.
 */
public interface FeedEntryHandler {
  void writeResult(FeedEntry entry) throws RSBException;
}
