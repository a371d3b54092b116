package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * A document the application hands the connection as an InputStream property (URI "{name}"):
 * the stream the configuration found is read into the response handler. It is read once; there
 * is nothing to list, copy or write.
 */
public class CustomStreamStorage implements Transport {
  private final ConnectionConfig config;
  private final StreamResponseHandler handler;
  private volatile boolean cancelled;

  public CustomStreamStorage(ConnectionConfig config, StreamResponseHandler handler) {
    this.config = config;
    this.handler = handler;
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.CUSTOM_STREAM };
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    InputStream in = config.getStream();
    if (in == null) {
      throw new ConnectorException("No InputStream was given to the connection for the URI " + config.getUri() + ".");
    }
    byte[] buffer = new byte[65536];
    long offset = 0;
    try {
      int n;
      while (!cancelled && (n = in.read(buffer)) > 0) {
        handler.onData(StreamResponseHandler.DATA_EVENT, offset, n, java.util.Arrays.copyOf(buffer, n));
        offset += n;
      }
    } catch (IOException ex) {
      throw new RSBException("CustomStream", "Could not read the stream: " + StringUtils.describe(ex), ex);
    }
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    return new ArrayList<ListingEntry>();
  }

  @Override
  public void cancel() {
    cancelled = true;
    if (handler != null) {
      handler.abort();
    }
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    return config.getStream() != null;
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new ConnectorException("The 'COPY' operation is not supported for this storage.");
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    throw new ConnectorException("The 'UPLOAD' operation is not supported for this storage.");
  }

  @Override
  public void release() {
  }

  @Override
  public void close() {
    release();
  }
}
