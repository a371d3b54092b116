package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * The transport of http:// and https:// URIs: it hands the request (method, data and content
 * type from the item, CustomUrlParams added to the query, the HTTP settings ConnectionItem
 * reads, and the OAuth token InitiateOAuth gives) to an HttpSession and passes the response's status, headers and body on to the
 * response handler. A status of 400 or more fails with the status and the start of the body.
 */
public class HttpStorage implements Transport, SourceNode {
  private final ConnectionConfig config;
  private final StreamResponseHandler handler;
  private HttpSession session;

  public HttpStorage(ConnectionConfig config, StreamResponseHandler handler) {
    this.config = config;
    this.handler = handler;
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.HTTP, ProviderType.HTTPS };
  }

  /**
   * The URL with the parameters added to its query.
   */
  static String addParams(String url, String params) {
    if (StringUtils.isNullOrEmpty(params)) {
      return url;
    }
    String p = params.startsWith("?") || params.startsWith("&") ? params.substring(1) : params;
    return url + (url.indexOf('?') < 0 ? "?" : url.endsWith("&") || url.endsWith("?") ? "" : "&") + p;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    OAuthSettings.apply(config.getContext(), config.getItem());
    ConnectionItem item = new ConnectionItem(config.getItem());
    item.setUrl(addParams(entry.getPath(), config.getAttr("CustomUrlParams")));
    session = new HttpSession(item);
    session.addListener(this);
    session.setBody(config.getAttr("data"));
    try {
      session.execute(StringUtils.defaultIfEmpty(config.getAttr("method"), "GET").toUpperCase());
    } finally {
      release();
    }
  }

  /**
   * An HTTP resource is one document; it has no entries to list.
   */
  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    list.add(entry);
    return list;
  }

  @Override
  public void cancel() {
    if (session != null) {
      session.interrupt();
    }
  }

  /**
   * Whether a HEAD request for the entry succeeds.
   */
  @Override
  public boolean isAvailable(ListingEntry entry) {
    HttpSession head = null;
    try {
      ConnectionItem item = new ConnectionItem(config.getItem());
      item.setUrl(entry.getPath());
      head = new HttpSession(item);
      head.execute("HEAD");
      return true;
    } catch (Exception ex) {
      return false;
    } finally {
      if (head != null) {
        head.close();
      }
    }
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new RSBException("500", "Copying is not supported for HTTP resources.");
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new RSBException("500", "Moving is not supported for HTTP resources.");
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    throw new RSBException("500", "Uploading is not supported for HTTP resources.");
  }

  @Override
  public void release() {
    if (session != null) {
      session.close();
    }
  }

  @Override
  public void close() {
    release();
  }

  /**
   * The response status reaches the handler as the body starts.
   */
  public void onStartTransfer(int direction) {
    handler.onResponseStatus("HTTP/1.1", session.getStatus(), session.getStatusText());
  }

  public void onHeader(String name, String value) {
    handler.onHeader(name, value);
  }

  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    handler.onData(StreamResponseHandler.DATA_EVENT, bytesTransferred - text.length, text.length, text);
  }

  public void onError(int code, String description) {
    handler.onError(code, description);
  }

  public void onConnectionStatus(String event, int code, String description) {
  }

  public void onConnected(int code, String description) {
  }

  public void onDisconnected(int code, String description) {
  }

  public void onRedirect(String location, boolean[] accept) {
    handler.onRedirect(0, location);
  }

  public void onCertificateInfo(String status, String info, String fingerprint, String certData, String subject, boolean valid) {
  }

  public void onCertificateStatus(String cert, int flag, String algorithm) {
  }

  public void onEndTransfer(int direction) {
  }

  public void onSslStatus(String message) {
  }

  public void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
  }

  public void onLog(int level, String message, String logType) {
  }
}
