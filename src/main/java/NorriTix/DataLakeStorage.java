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
 * Gen2 (abfs://, abfss://) goes through its own REST interface at ADLGen2Domain with RequestBuilder:
 * files are read with GET, folders listed by AbfsDirectoryLister, and files written by a create,
 * appends of ChunkSize MB (AppendSessionJob) and a flush.
 */
public class DataLakeStorage implements Transport {
  private final ConnectionConfig config;
  private final StreamResponseHandler handler;

  public DataLakeStorage(ConnectionConfig config, StreamResponseHandler handler) {
    this.config = config;
    this.handler = handler;
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.ADL, ProviderType.ABFS, ProviderType.ABFSS };
  }

  private boolean isGen2() {
    return config.getConnectionType() != ProviderType.ADL;
  }

  /**
   * The Gen2 address of the path: the domain, the file system and the path, each segment encoded.
   */
  private String gen2Url(String path) {
    StringBuilder sb = new StringBuilder(config.getProperty("ADLGen2Domain")).append(StringUtils.encodeUrl(config.getProperty("ADLGen2FileSystem")));
    for (String segment : StringUtils.split(path, true, "/")) {
      sb.append('/').append(StringUtils.encodeUrl(segment));
    }
    return sb.toString();
  }

  private String baseUrl() throws RSBException {
    return StringUtils.defaultIfEmpty(config.getAttr("StorageBaseURL"),
        StringUtils.formatPattern("https://{0}.azuredatalakestore.net/webhdfs/v1", config.getAttr("account")));
  }

  private String url(String path, String op) throws RSBException {
    String base = baseUrl();
    return base + (base.endsWith("/") ? "" : "/") + StringUtils.encodeUrl(path.startsWith("/") ? path.substring(1) : path).replace("%2F", "/") + "?op=" + op;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    if (isGen2()) {
      // The body reaches the handler through a session that only relays it.
      HttpSession relay = new HttpSession(new ConnectionItem(ItemFactory.create()));
      relay.setResponseHandler(handler);
      new RequestBuilder().executeWithHandler(config.getItem(), new DelegatingListener(relay), gen2Url(entry.getPath()),
          config.getProperty("ADLGen2Account"), "GET", null);
      return;
    }
    byte[] data = WebHdfsCommand.send(url(entry.getPath(), WebHdfs.Operation.OPEN.getOp() + "&read=true"), "GET", config.getAttr("token"), null);
    if (handler != null && data.length > 0) {
      handler.onData(StreamResponseHandler.DATA_EVENT, 0, data.length, data);
    }
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    if (isGen2()) {
      return new AbfsDirectoryLister(new RequestBuilder(), config).listPaths(entry.getPath());
    }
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
      if (isGen2()) {
        new RequestBuilder().execute(config.getItem(), gen2Url(entry.getPath()), config.getProperty("ADLGen2Account"), "HEAD", null);
        return true;
      }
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
    if (isGen2()) {
      String url = gen2Url(destination.getPath());
      String account = config.getProperty("ADLGen2Account");
      new RequestBuilder().execute(config.getItem(), url + "?resource=file&timeout=901", account, "PUT", null);
      int chunk = Math.max(1, StringUtils.toInt(config.getAttr("ChunkSize"), 4)) * 1024 * 1024;
      for (int offset = 0, job = 0; offset < data.length; offset += chunk, job++) {
        try {
          new AppendSessionJob(job, url, java.util.Arrays.copyOfRange(data, offset, Math.min(data.length, offset + chunk)), offset, config).write(null);
        } catch (RSBException ex) {
          throw ex;
        } catch (Exception ex) {
          throw new RSBException("DataLake", "Could not append to " + destination.getPath() + ": " + StringUtils.describe(ex), ex);
        }
      }
      new RequestBuilder().execute(config.getItem(), url + "?action=flush&position=" + data.length + "&timeout=901", account, "PATCH", null);
      return;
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
