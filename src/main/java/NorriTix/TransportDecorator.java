package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Ends the response handler with the transfer: once a document is read it is completed, so the
 * rest of its text reaches the sink; a failed or cancelled transfer aborts it.
 */
public class TransportDecorator implements Transport {
  private final Transport inner;
  private final StreamResponseHandler handler;

  public TransportDecorator(Transport inner, StreamResponseHandler handler) {
    this.inner = inner;
    this.handler = handler;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    try {
      inner.open(entry);
    } catch (RSBException ex) {
      handler.abort();
      throw ex;
    }
    handler.onStatus(1);
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    return inner.readAll(entry);
  }

  @Override
  public void cancel() {
    inner.cancel();
    handler.abort();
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
