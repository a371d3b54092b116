package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Azure Data Lake Storage Gen1 (adl://) through its WebHDFS interface: files are read with OPEN,
 * folders listed with LISTSTATUS (FileStatusLister) and files written with CREATE. The address is
 * https://account.azuredatalakestore.net/webhdfs/v1 unless StorageBaseURL names another; the
 * item's token (OAuthAccessToken) is sent as a bearer token.
 */
public class DataLakeStorage implements Transport {
  private final ConnectionConfig config;
  private final StreamResponseHandler handler;

  public DataLakeStorage(ConnectionConfig config, StreamResponseHandler handler) {
    this.config = config;
    this.handler = handler;
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.ADL };
  }

  private String baseUrl() throws RSBException {
    return StringUtils.defaultIfEmpty(config.getAttr("StorageBaseURL"),
        StringUtils.formatPattern("https://{0}.azuredatalakestore.net/webhdfs/v1", config.getAttr("account")));
  }

  private String url(String path, String op) throws RSBException {
    String base = baseUrl();
    return base + (base.endsWith("/") ? "" : "/") + (path.startsWith("/") ? path.substring(1) : path) + "?op=" + op;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    byte[] data = WebHdfsCommand.send(url(entry.getPath(), WebHdfs.Operation.OPEN.getOp() + "&read=true"), "GET", config.getAttr("token"), null);
    if (handler != null && data.length > 0) {
      handler.onData(StreamResponseHandler.DATA_EVENT, 0, data.length, data);
    }
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    RSBItem item = ItemFactory.create(config.getItem());
    return new FileStatusLister().listFiles(config.getContext(), item, entry.getPath());
  }

  @Override
  public void cancel() {
    if (handler != null) {
      handler.abort();
    }
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    try {
      WebHdfsCommand.send(url(entry.getPath(), "GETFILESTATUS"), "GET", config.getAttr("token"), null);
      return true;
    } catch (RSBException ex) {
      ConnectionStrings.logException(config.getConnectionInfo(), ex);
      return false;
    }
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new ConnectorException("The 'COPY' operation is not supported for this storage.");
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
  }

  /**
   * Writes the file in one CREATE, replacing one that is there.
   */
  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    byte[] data;
    try {
      data = inputStream.readAllBytes();
    } catch (IOException ex) {
      throw new RSBException("DataLake", "Could not read the data to upload: " + StringUtils.describe(ex), ex);
    }
    WebHdfsCommand.send(url(destination.getPath(), WebHdfs.Operation.CREATE.getOp() + "&overwrite=true&write=true"), "PUT", config.getAttr("token"), data);
  }

  @Override
  public void release() {
    if (handler != null) {
      handler.complete();
    }
  }

  @Override
  public void close() {
    release();
  }
}
