package NorriTix;

import rssbus.RSBException;

/**
 * Folders of a store whose folders are only name prefixes (virtual directories): a path that is
 * no object is still available when it lists something.
 */
public class LayeredTransport extends ForwardingTransport {
  public LayeredTransport(Transport inner) {
    super(inner);
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    if (inner.isAvailable(entry)) {
      return true;
    }
    try {
      return !inner.readAll(entry).isEmpty();
    } catch (RSBException ex) {
      return false;
    }
  }
}
