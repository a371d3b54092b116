package NorriTix;

import rssbus.RSBException;

/**
 * Receives what a resource requested through ConnectionContext.request answered.
 */
public interface RequestListener {
  void storeCache(ConnectionContext ctx, AttributeSet attrs) throws RSBException;
}
