package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * A store's transport as the factory hands it out: the calls pass to the store, and a failure
 * that names no code comes out with the path and the store's type.
 */
public class TransportAdapter implements Transport {
  private final Transport store;
  private final ConnectionConfig config;

  public TransportAdapter(Transport store, ConnectionConfig config) {
    this.store = store;
    this.config = config;
  }

  private RSBException named(RSBException ex, ListingEntry entry) {
    if (!StringUtils.isNullOrEmpty(ex.getCode())) {
      return ex;
    }
    return new RSBException("500", "[" + config.getConnectionType() + "] " + entry.getPath() + ": " + ex.getMessage(), ex);
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    try {
      store.open(entry);
    } catch (RSBException ex) {
      throw named(ex, entry);
    }
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    try {
      return store.readAll(entry);
    } catch (RSBException ex) {
      throw named(ex, entry);
    }
  }

  @Override
  public void cancel() {
    store.cancel();
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    return store.isAvailable(entry);
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    store.copy(source, destination);
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    store.move(source, destination);
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    store.upload(destination, inputStream);
  }

  @Override
  public void release() {
    store.release();
  }

  @Override
  public void close() {
    release();
  }
}
