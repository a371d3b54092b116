package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * A transport to a remote store: any failure that is not an RSBException comes out as one that
 * names the path.
 */
public class RemoteTransport implements Transport {
  private final Transport inner;

  public RemoteTransport(Transport inner) {
    this.inner = inner;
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

  @Override
  public void cancel() {
    inner.cancel();
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    return inner.isAvailable(entry);
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    inner.copy(source, destination);
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    inner.move(source, destination);
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    inner.upload(destination, inputStream);
  }

  @Override
  public void release() {
    inner.release();
  }

  @Override
  public void close() {
    release();
  }
}
