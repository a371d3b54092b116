package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;

/**
 * A transport to a remote store: any failure that is not an RSBException comes out as one that
 * names the path.
 */
public class RemoteTransport extends ForwardingTransport {
  public RemoteTransport(Transport inner) {
    super(inner);
  }

  private static RSBException wrap(RuntimeException ex, ListingEntry entry) {
    return new RSBException("500", "Could not reach " + entry.getPath() + ": " + StringUtils.describe(ex), ex);
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    try {
      inner.open(entry);
    } catch (RuntimeException ex) {
      throw wrap(ex, entry);
    }
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    try {
      return inner.readAll(entry);
    } catch (RuntimeException ex) {
      throw wrap(ex, entry);
    }
  }
}
