package NorriTix;

import rssbus.RSBException;

/**
 * Receives the items a script pushes.
 */
public interface ItemSink {
  void onItem(ConnectionContext context, AttributeSet item) throws RSBException;
}
