package NorriTix;

import rssbus.RSBException;

/**
 * Ends the response handler with the transfer: once a document is read it is completed, so the
 * rest of its text reaches the sink; a failed or cancelled transfer aborts it.
 */
public class TransportDecorator extends ForwardingTransport {
  private final StreamResponseHandler handler;

  public TransportDecorator(Transport inner, StreamResponseHandler handler) {
    super(inner);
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
  public void cancel() {
    inner.cancel();
    handler.abort();
  }
}
