package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;


import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rssbus.RSBException;

/**
 * Azure Files (azurefile://share/folder/file): files of a share read, listed, copied and written
 * through the File service's REST interface, signed with the account's AzureAccessKey (Shared Key)
 * or carrying AzureSharedAccessSignature. The account is the item's account or
 * AzureStorageAccount (AzureAccount, Account); StorageBaseURL replaces
 * https://account.file.core.windows.net.
 */
public class AzureFileStorage implements Transport {
  private static final int CHUNK = 4 * 1024 * 1024;
  private final ConnectionConfig config;
  private final StreamResponseHandler handler;
  private final String account;
  private final String accessKey;
  private final String signature;
  private final String endpoint;
  private volatile HttpURLConnection current;
  private volatile boolean cancelled;

  public AzureFileStorage(ConnectionConfig config, StreamResponseHandler handler) throws RSBException {
    this.config = config;
    this.handler = handler;
    account = first(config.getAttr("account"), config.getSetting("AzureStorageAccount"), config.getSetting("AzureAccount"), config.getSetting("Account"));
    accessKey = first(config.getAttr("accesskey"), config.getSetting("AzureAccessKey"), config.getSetting("AccessKey"));
    String sas = first(config.getAttr("AzureSharedAccessSignature"), config.getSetting("AzureSharedAccessSignature"), config.getSetting("SharedAccessSignature"));
    signature = sas != null && sas.startsWith("?") ? sas.substring(1) : sas;
    if (StringUtils.isNullOrEmpty(account)) {
      throw new ConnectorException("The AzureStorageAccount connection property is required for connecting to Azure Files.");
    }
    String base = first(config.getAttr("StorageBaseURL"), config.getSetting("StorageBaseURL"));
    endpoint = base != null ? (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) : "https://" + account + ".file.core.windows.net";
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.AZURE_FILE };
  }

  private static String first(String... values) {
    for (String v : values) {
      if (!StringUtils.isNullOrEmpty(v)) {
        return v;
      }
    }
    return null;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    HttpURLConnection con = send("GET", entry.getPath(), null, null, null);
    byte[] buffer = new byte[65536];
    long offset = 0;
    try (InputStream in = con.getInputStream()) {
      int n;
      while (!cancelled && (n = in.read(buffer)) > 0) {
        handler.onData(StreamResponseHandler.DATA_EVENT, offset, n, java.util.Arrays.copyOf(buffer, n));
        offset += n;
      }
    } catch (IOException ex) {
      throw new RSBException("AzureFile", "Could not read the file '" + entry.getPath() + "': " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * The files and folders of the folder, page after page.
   */
  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    String dir = entry.getPath().endsWith("/") ? entry.getPath().substring(0, entry.getPath().length() - 1) : entry.getPath();
    ArrayList<ListingEntry> entries = new ArrayList<ListingEntry>();
    String marker = null;
    do {
      String query = "restype=directory&comp=list" + (marker == null ? "" : "&marker=" + encode(marker, true));
      Document doc = StorageRequest.xml(send("GET", dir, query, null, null), "AzureFile");
      NodeList files = doc.getElementsByTagName("File");
      for (int i = 0; i < files.getLength(); i++) {
        String name = BlobClient.text((Element) files.item(i), "Name");
        entries.add(new ListingEntry(config.getConnectionType(), dir + "/" + name, name, true));
      }
      NodeList dirs = doc.getElementsByTagName("Directory");
      for (int i = 0; i < dirs.getLength(); i++) {
        String name = BlobClient.text((Element) dirs.item(i), "Name");
        entries.add(new ListingEntry(config.getConnectionType(), dir + "/" + name + "/", name, false));
      }
      marker = StringUtils.isNullOrEmpty(BlobClient.text(doc.getDocumentElement(), "NextMarker")) ? null : BlobClient.text(doc.getDocumentElement(), "NextMarker");
    } while (marker != null);
    return entries;
  }

  @Override
  public void cancel() {
    cancelled = true;
    if (handler != null) {
      handler.abort();
    }
    HttpURLConnection con = current;
    if (con != null) {
      con.disconnect();
    }
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    try {
      send("HEAD", entry.getPath(), null, null, null).disconnect();
      return true;
    } catch (RSBException ex) {
      ConnectionStrings.logException(config.getConnectionInfo(), ex);
      return false;
    }
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("x-ms-copy-source", endpoint + "/" + encode(source.getPath(), false));
    send("PUT", destination.getPath(), null, headers, new byte[0]).disconnect();
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
  }

  /**
   * Creates the file at its full length, then writes its ranges of up to 4 MB.
   */
  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    byte[] data;
    try {
      data = inputStream.readAllBytes();
    } catch (IOException ex) {
      throw new RSBException("AzureFile", "Could not read the data to upload: " + StringUtils.describe(ex), ex);
    }
    HashMap<String, String> create = new HashMap<String, String>();
    create.put("x-ms-type", "file");
    create.put("x-ms-content-length", String.valueOf(data.length));
    send("PUT", destination.getPath(), null, create, new byte[0]).disconnect();
    for (int start = 0; start < data.length; start += CHUNK) {
      int end = Math.min(data.length, start + CHUNK);
      HashMap<String, String> range = new HashMap<String, String>();
      range.put("x-ms-write", "update");
      range.put("x-ms-range", "bytes=" + start + "-" + (end - 1));
      send("PUT", destination.getPath(), "comp=range", range, java.util.Arrays.copyOfRange(data, start, end)).disconnect();
    }
  }

  @Override
  public void release() {
    if (handler != null) {
      handler.complete();
    }
    HttpURLConnection con = current;
    current = null;
    if (con != null) {
      con.disconnect();
    }
  }

  @Override
  public void close() {
    release();
  }

  private HttpURLConnection send(String method, String path, String query, HashMap<String, String> headers, byte[] body) throws RSBException {
    String url = endpoint + "/" + encode(path, false) + (StringUtils.isNullOrEmpty(query) ? "" : "?" + query);
    HashMap<String, String> h = headers == null ? new HashMap<String, String>() : headers;
    try {
      String signed = SharedKeyAuthorization.sign(accessKey, signature, account, url, method, h, body);
      HttpURLConnection con = (HttpURLConnection) new URL(signed).openConnection();
      current = con;
      con.setRequestMethod(method);
      int code = StorageRequest.send(con, h, body);
      if (code >= 300) {
        throw new RSBException(String.valueOf(code), "Azure Files request " + method + " " + url + " failed: " + code + " " + BlobClient.errorText(con));
      }
      return con;
    } catch (IOException ex) {
      throw new RSBException("AzureFile", "Azure Files request " + method + " " + url + " failed: " + StringUtils.describe(ex), ex);
    }
  }

  private static String encode(String text, boolean encodeSlash) {
    StringBuilder sb = new StringBuilder();
    for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0 || (c == '/' && !encodeSlash)) {
        sb.append(c);
      } else {
        sb.append('%').append(String.format("%02X", b & 0xff));
      }
    }
    return sb.toString();
  }
}
