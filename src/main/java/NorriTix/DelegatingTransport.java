package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Hands every call to the store and lets it go once: release after a failed open or a cancel, or
 * a second release, does nothing more, and a failure while letting go is not thrown.
 */
public class DelegatingTransport implements Transport {
  private final Transport inner;
  private boolean released;

  public DelegatingTransport(Transport inner) {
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
  public synchronized void release() {
    if (released) {
      return;
    }
    released = true;
    try {
      inner.release();
    } catch (RuntimeException ex) {
      // the store is let go of either way
    }
  }

  @Override
  public void close() {
    release();
  }
}
