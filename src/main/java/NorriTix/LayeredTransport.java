package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Folders of a store whose folders are only name prefixes (virtual directories): a path that is
 * no object is still available when it lists something.
 */
public class LayeredTransport implements Transport {
  private final Transport inner;

  public LayeredTransport(Transport inner) {
    this.inner = inner;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    inner.open(entry);
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    return inner.readAll(entry);
  }

  @Override
  public void cancel() {
    inner.cancel();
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
