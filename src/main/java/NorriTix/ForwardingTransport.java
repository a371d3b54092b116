package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * A layer over a store's transport: every call goes on to the store, save those a layer changes.
 */
public abstract class ForwardingTransport implements Transport {
  protected final Transport inner;

  protected ForwardingTransport(Transport inner) {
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
  public void release() {
    inner.release();
  }
}
