package NorriTix;

import rssbus.RSBIterator;

/**
 * What a paged read keeps in the state store between pages: the iterator over its rows and the
 * operation reading them, whose failed URIs are reported once the rows run out.
 */
public class CachedState implements Releasable {
  public RSBIterator iterator;
  public RsbOperationBase operation;

  @Override
  public void close() throws Exception {
    if (iterator != null) {
      iterator.end();
      iterator = null;
    }
  }
}
