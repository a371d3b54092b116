package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;


import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rssbus.RSBException;

/**
 * A client of Azure Blob storage's REST interface for one account: lists a container, reads,
 * describes, copies and writes blobs, whole or as blocks. The account is the item's account or
 * AzureStorageAccount (AzureAccount, Account); requests are signed with its AzureAccessKey (Shared
 * Key) or carry AzureSharedAccessSignature. StorageBaseURL replaces https://account.blob.core...
 */
public class BlobClient {
  private static final int CHUNK = 65536;
  private static final DateTimeFormatter RFC1123 = DateTimeFormatter.RFC_1123_DATE_TIME.withLocale(Locale.US);

  private final String account;
  private final String accessKey;
  private final String signature;
  private final String endpoint;
  private final int timeout;
  private final Map<String, String> settings = new HashMap<String, String>();
  private String container;
  private String prefix;
  private String delimiter;
  private String nextMarker;
  private StreamResponseHandler handler;
  private boolean streamMode;
  private boolean blockMode;
  private InputStream inputStream;
  private final ArrayList<String> blockIds = new ArrayList<String>();
  private final ArrayList<String[]> blobs = new ArrayList<String[]>();
  private final ArrayList<String> prefixes = new ArrayList<String>();
  private volatile HttpURLConnection current;
  private volatile boolean interrupted;

  public BlobClient(ConnectionConfig config) throws RSBException {
    account = first(config.getAttr("account"), config.getSetting("AzureStorageAccount"), config.getSetting("AzureAccount"), config.getSetting("Account"));
    accessKey = first(config.getAttr("accesskey"), config.getSetting("AzureAccessKey"), config.getSetting("AccessKey"));
    String sas = first(config.getAttr("AzureSharedAccessSignature"), config.getSetting("AzureSharedAccessSignature"), config.getSetting("SharedAccessSignature"));
    signature = sas != null && sas.startsWith("?") ? sas.substring(1) : sas;
    if (StringUtils.isNullOrEmpty(account)) {
      throw new ConnectorException("The AzureStorageAccount connection property is required for connecting to Azure Blob storage.");
    }
    String base = first(config.getAttr("StorageBaseURL"), config.getSetting("StorageBaseURL"));
    endpoint = base != null ? (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) : "https://" + account + ".blob.core.windows.net";
    timeout = StringUtils.toInt(config.getSetting("Timeout"), 60);
  }

  private static String first(String... values) {
    for (String v : values) {
      if (!StringUtils.isNullOrEmpty(v)) {
        return v;
      }
    }
    return null;
  }

  /**
   * Sets a "name=value" setting, or returns the value of a name given alone; PrefixCount and
   * Prefix[i] give the folders of the last listing.
   */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq >= 0) {
      settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1));
      return setting.substring(eq + 1);
    }
    if (setting.equalsIgnoreCase("PrefixCount")) {
      return String.valueOf(prefixes.size());
    }
    if (setting.regionMatches(true, 0, "Prefix[", 0, 7)) {
      return prefixes.get(Integer.parseInt(setting.substring(7, setting.length() - 1)));
    }
    return StringUtils.defaultIfEmpty(settings.get(setting.toLowerCase()), "");
  }

  public void setContainer(String container) {
    this.container = container;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter;
  }

  public void setResponseHandler(StreamResponseHandler handler) {
    this.handler = handler;
  }

  public void setStreamMode(boolean streamMode) {
    this.streamMode = streamMode;
  }

  public void setBlockMode(boolean blockMode) {
    this.blockMode = blockMode;
  }

  public void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  public int getBlobCount() {
    return blobs.size();
  }

  public String getBlobName(int i) {
    return blobs.get(i)[0];
  }

  /**
   * The blob's last change, as yyyy-MM-ddTHH:mm:ssZ.
   */
  public String getBlobTimestamp(int i) {
    return blobs.get(i)[1];
  }

  public String getNextMarker() {
    return StringUtils.defaultIfEmpty(nextMarker, "");
  }

  /**
   * Lists one page of the container's blobs under the prefix, after the previous page's marker.
   */
  public void listBlobs() throws RSBException {
    String marker = nextMarker;
    blobs.clear();
    prefixes.clear();
    StringBuilder q = new StringBuilder("restype=container&comp=list");
    append(q, "prefix", prefix);
    append(q, "delimiter", delimiter);
    append(q, "marker", marker);
    HttpURLConnection con = send("GET", null, q.toString(), null, null);
    Document doc = StorageRequest.xml(con, "AzureBlob");
    NodeList list = doc.getElementsByTagName("Blob");
    for (int i = 0; i < list.getLength(); i++) {
      Element b = (Element) list.item(i);
      String modified = text(b, "Last-Modified");
      if (modified != null) {
        modified = ZonedDateTime.parse(modified, RFC1123).withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT);
      }
      blobs.add(new String[] { text(b, "Name"), modified });
    }
    NodeList folders = doc.getElementsByTagName("BlobPrefix");
    for (int i = 0; i < folders.getLength(); i++) {
      prefixes.add(text((Element) folders.item(i), "Name"));
    }
    nextMarker = text(doc.getDocumentElement(), "NextMarker");
  }

  /**
   * Reads the blob into the response handler's data events.
   */
  public void downloadBlob(String name) throws RSBException {
    HttpURLConnection con = send("GET", name, null, null, null);
    try (InputStream in = con.getInputStream()) {
      StorageRequest.relay(in, handler, CHUNK, () -> interrupted);
    } catch (IOException ex) {
      throw new RSBException("AzureBlob", "Could not read the blob '" + name + "': " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * Fails unless the blob exists; the snapshot, lease and timeout arguments are not sent when
   * empty or zero.
   */
  public void fetchProperties(String name, int snapshot, String leaseId, int timeoutSeconds) throws RSBException {
    HashMap<String, String> headers = new HashMap<String, String>();
    if (!StringUtils.isNullOrEmpty(leaseId)) {
      headers.put("x-ms-lease-id", leaseId);
    }
    send("HEAD", name, timeoutSeconds > 0 ? "timeout=" + timeoutSeconds : null, headers, null).disconnect();
  }

  public void fetchMetadata(String name, int snapshot) throws RSBException {
    send("GET", name, "comp=metadata", null, null).disconnect();
  }

  /**
   * Copies the blob of this container to the blob of the destination container.
   */
  public void copyBlob(String source, String destination, String destinationContainer) throws RSBException {
    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("x-ms-copy-source", endpoint + "/" + encode(container) + "/" + encode(source));
    String from = container;
    container = StringUtils.defaultIfEmpty(destinationContainer, from);
    try {
      send("PUT", destination, null, headers, new byte[0]).disconnect();
    } finally {
      container = from;
    }
  }

  /**
   * Writes the input stream as the blob in one request (stream mode).
   */
  public void uploadBlob(String name, int snapshot, long size) throws RSBException {
    byte[] body;
    try {
      body = inputStream == null ? new byte[0] : inputStream.readAllBytes();
    } catch (IOException ex) {
      throw new RSBException("AzureBlob", "Could not read the data to upload: " + StringUtils.describe(ex), ex);
    }
    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("x-ms-blob-type", "BlockBlob");
    send("PUT", name, null, headers, body).disconnect();
  }

  /**
   * Starts a block upload of the blob: the list of blocks to commit is emptied.
   */
  public void prepareBlob(String name, int snapshot, long size) {
    blockIds.clear();
  }

  /**
   * Adds a block id to the list commitBlockList sends, in order.
   */
  public void addBlockId(String blockId, int type) {
    synchronized (blockIds) {
      blockIds.add(blockId);
    }
  }

  /**
   * Sends one block of the blob.
   */
  public void putBlock(String name, String blockId, byte[] data) throws RSBException {
    send("PUT", name, "comp=block&blockid=" + encode(blockId), null, data).disconnect();
  }

  /**
   * Makes the blob of the blocks added, in the order added.
   */
  public void commitBlockList(String name, String leaseId) throws RSBException {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><BlockList>");
    for (String id : blockIds) {
      xml.append("<Latest>").append(id).append("</Latest>");
    }
    xml.append("</BlockList>");
    HashMap<String, String> headers = new HashMap<String, String>();
    if (!StringUtils.isNullOrEmpty(leaseId)) {
      headers.put("x-ms-lease-id", leaseId);
    }
    send("PUT", name, "comp=blocklist", headers, xml.toString().getBytes(StandardCharsets.UTF_8)).disconnect();
  }

  public void interrupt() {
    interrupted = true;
    disconnect();
  }

  public void disconnect() {
    HttpURLConnection con = current;
    current = null;
    if (con != null) {
      con.disconnect();
    }
  }

  private HttpURLConnection send(String method, String blob, String query, HashMap<String, String> headers, byte[] body) throws RSBException {
    if (StringUtils.isNullOrEmpty(container)) {
      throw new ConnectorException("Could not find Blob container!");
    }
    interrupted = false;
    String url = endpoint + "/" + encode(container) + (blob == null ? "" : "/" + encode(blob)) + (StringUtils.isNullOrEmpty(query) ? "" : "?" + query);
    HashMap<String, String> h = headers == null ? new HashMap<String, String>() : headers;
    try {
      String signed = SharedKeyAuthorization.sign(accessKey, signature, account, url, method, h, body);
      HttpURLConnection con = (HttpURLConnection) new URL(signed).openConnection();
      current = con;
      con.setRequestMethod(method);
      con.setConnectTimeout(timeout * 1000);
      con.setReadTimeout(timeout * 1000);
      int code = StorageRequest.send(con, h, body);
      if (code >= 300) {
        throw new RSBException(String.valueOf(code), "Azure Blob request " + method + " " + url + " failed: " + code + " " + errorText(con));
      }
      return con;
    } catch (IOException ex) {
      throw new RSBException("AzureBlob", "Azure Blob request " + method + " " + url + " failed: " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * The text of a failed request's reply: its Message element when it has one.
   */
  static String errorText(HttpURLConnection con) {
    try (InputStream err = con.getErrorStream()) {
      if (err == null) {
        return StringUtils.defaultIfEmpty(con.getResponseMessage(), "");
      }
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      err.transferTo(b);
      String text = b.toString(StandardCharsets.UTF_8);
      int s = text.indexOf("<Message>");
      int e = text.indexOf("</Message>");
      return s >= 0 && e > s ? text.substring(s + 9, e) : text;
    } catch (IOException ex) {
      return "";
    }
  }

  private static void append(StringBuilder q, String name, String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      q.append('&').append(name).append('=').append(encode(value).replace("/", "%2F"));
    }
  }

  /**
   * Percent-encodes all but the unreserved characters and "/".
   */
  private static String encode(String text) {
    StringBuilder sb = new StringBuilder();
    for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~/".indexOf(c) >= 0) {
        sb.append(c);
      } else {
        sb.append('%').append(String.format("%02X", b & 0xff));
      }
    }
    return sb.toString();
  }

  static String text(Element parent, String name) {
    NodeList list = parent.getElementsByTagName(name);
    return list.getLength() > 0 ? list.item(0).getTextContent() : null;
  }
}
