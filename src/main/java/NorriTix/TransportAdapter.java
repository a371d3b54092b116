package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Joins a store to the connection: the store's failures are written to the connection's log
 * before they go on, and the store is released once however often release is called.
 */
public class TransportAdapter implements Transport {
  private final Transport inner;
  private final ConnectionConfig config;
  private boolean released;

  public TransportAdapter(Transport inner, ConnectionConfig config) {
    this.inner = inner;
    this.config = config;
  }

  private RSBException logged(RSBException ex) {
    ConnectionStrings.logException(config.getConnectionInfo(), ex);
    return ex;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    try {
      inner.open(entry);
    } catch (RSBException ex) {
      throw logged(ex);
    }
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    try {
      return inner.readAll(entry);
    } catch (RSBException ex) {
      throw logged(ex);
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
    try {
      inner.copy(source, destination);
    } catch (RSBException ex) {
      throw logged(ex);
    }
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    try {
      inner.move(source, destination);
    } catch (RSBException ex) {
      throw logged(ex);
    }
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    try {
      inner.upload(destination, inputStream);
    } catch (RSBException ex) {
      throw logged(ex);
    }
  }

  @Override
  public synchronized void release() {
    if (!released) {
      released = true;
      inner.release();
    }
  }
}
