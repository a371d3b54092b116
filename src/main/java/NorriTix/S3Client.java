package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rssbus.RSBException;

/**
 * A client of the S3 REST interface of Amazon S3 and the services that speak it (Wasabi, Oracle
 * Cloud Storage, any custom endpoint): lists a bucket, reads, describes and writes objects, and
 * signs requests by AwsSignatureUtils when the access and secret keys are set.
 * ServiceProvider 0 is Amazon, 3 Wasabi, 8 Oracle and 255 the service at the URL setting.
 */
public class S3Client implements StorageClient {
  private static final int CHUNK = 65536;

  private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private String accessKey;
  private String secretKey;
  private String region = "us-east-1";
  private int serviceProvider = 0;
  private boolean useSsl = true;
  private boolean useVirtualHosting = true;
  private int timeout = 60;
  private int followRedirects = 1;
  private String bucket;
  private String prefix;
  private String delimiter;
  private String marker;
  private String nextMarker;
  private String range;
  private String contentType;
  private InputStream uploadStream;
  private String encryptionPassword;
  private int accessPolicy = 4;
  private String proxyServer;
  private int proxyPort = 80;
  private int firewallType = 0;
  private String firewallHost;
  private int firewallPort = 1080;
  private StreamResponseHandler listener;
  private ConnectionListener logListener;
  private volatile HttpURLConnection current;
  private volatile boolean interrupted;
  private final ArrayList<String[]> objects = new ArrayList<String[]>();
  private final ArrayList<String> prefixes = new ArrayList<String>();

  /**
   * Sets a "name=value" setting, or returns the value of a name given alone. PrefixCount and
   * Prefix[i] give the common prefixes of the last listing when StorePrefixList is on.
   */
  @Override
  public String config(String setting) throws RSBException {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      if (setting.equalsIgnoreCase("PrefixCount")) {
        return String.valueOf(prefixes.size());
      }
      if (setting.regionMatches(true, 0, "Prefix[", 0, 7) && setting.endsWith("]")) {
        return prefixes.get(Integer.parseInt(setting.substring(7, setting.length() - 1)));
      }
      return StringUtils.defaultIfEmpty(settings.get(setting), "");
    }
    String name = setting.substring(0, eq).trim();
    String value = setting.substring(eq + 1);
    if (name.equalsIgnoreCase("Region")) {
      setRegion(value);
    } else if (name.equalsIgnoreCase("UseVirtualHosting")) {
      useVirtualHosting = StringUtils.toBoolean(value, true);
    } else if (name.equalsIgnoreCase("FollowRedirects")) {
      followRedirects = StringUtils.toInt(value, 1);
    }
    settings.put(name, value);
    return value;
  }

  public void setConfig(String setting) throws RSBException {
    config(setting);
  }

  @Override
  public void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

  @Override
  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setEncryptionPassword(String password) {
    this.encryptionPassword = password;
  }

  public void setListener(StreamResponseHandler listener) {
    this.listener = listener;
  }

  public void setListener(ConnectionListener listener) {
    this.logListener = listener;
  }

  @Override
  public void initFirewall() {
    firewallType = 0;
    firewallHost = null;
  }

  @Override
  public void setFirewallType(int type) {
    firewallType = type;
  }

  @Override
  public int getFirewallType() {
    return firewallType;
  }

  @Override
  public void setFirewallHost(String host) {
    firewallHost = host;
  }

  @Override
  public void setFirewallPort(int port) {
    firewallPort = port;
  }

  @Override
  public void setFirewallUser(String user) {
    settings.put("FirewallUser", user);
  }

  @Override
  public void setFirewallPassword(String password) {
    settings.put("FirewallPassword", password);
  }

  @Override
  public void initProxy() {
    proxyServer = null;
  }

  @Override
  public void setProxyServer(String server) {
    proxyServer = server;
  }

  @Override
  public void setProxyPort(int port) {
    proxyPort = port;
  }

  @Override
  public void setProxyUser(String user) {
    settings.put("ProxyUser", user);
  }

  @Override
  public void setProxyPassword(String password) {
    settings.put("ProxyPassword", password);
  }

  @Override
  public void setProxySSLType(int type) {
    settings.put("ProxySSLType", String.valueOf(type));
  }

  @Override
  public void setUseVirtualHosting(boolean value) {
    useVirtualHosting = value;
  }

  @Override
  public void setSSLCertFile(String file) {
    settings.put("SSLCertFile", file);
  }

  @Override
  public void setSSLCertData(byte[] data) {
    settings.put("SSLCertData", StringUtils.bytesToString(data, 0, data.length));
  }

  @Override
  public void setLocalHost(String host) {
    settings.put("LocalHost", host);
  }

  @Override
  public void setServiceProvider(int provider) {
    serviceProvider = provider;
  }

  @Override
  public void setRegion(String region) {
    if (!StringUtils.isNullOrEmpty(region)) {
      this.region = region;
    }
  }

  @Override
  public void setUseSSL(boolean value) {
    useSsl = value;
  }

  public void setUseSsl(boolean value) {
    setUseSSL(value);
  }

  @Override
  public void setFollowRedirects(int value) {
    followRedirects = value;
  }

  @Override
  public void setAccessPolicy(int policy) {
    accessPolicy = policy;
  }

  public void setBucket(String bucket) {
    this.bucket = bucket;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter;
  }

  public void setRange(String range) {
    this.range = range;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setUploadStream(InputStream stream) {
    this.uploadStream = stream;
  }

  public int getObjectCount() {
    return objects.size();
  }

  public String getObjectName(int i) {
    return objects.get(i)[0];
  }

  public long getObjectSize(int i) {
    return Long.parseLong(objects.get(i)[1]);
  }

  public String getObjectLastModified(int i) {
    return objects.get(i)[2];
  }

  /**
   * The marker of the next page of the last listing, or "" when it was the last page.
   */
  public String getNextMarker() {
    return StringUtils.defaultIfEmpty(nextMarker, "");
  }

  /**
   * Lists one page of the bucket's objects under the prefix, starting after the next marker of
   * the previous page, which becomes the marker of this call.
   */
  public void listObjects() throws RSBException {
    marker = nextMarker;
    nextMarker = null;
    objects.clear();
    prefixes.clear();
    StringBuilder q = new StringBuilder();
    appendQuery(q, "delimiter", delimiter);
    appendQuery(q, "marker", marker);
    appendQuery(q, "prefix", prefix);
    HttpURLConnection con = send("GET", null, q.toString(), null, null);
    Document doc;
    try (InputStream in = con.getInputStream()) {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(false);
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc = f.newDocumentBuilder().parse(in);
    } catch (Exception ex) {
      throw new RSBException("S3", "Could not read the listing of bucket '" + bucket + "': " + StringUtils.describe(ex), ex);
    }
    NodeList contents = doc.getElementsByTagName("Contents");
    String last = null;
    for (int i = 0; i < contents.getLength(); i++) {
      Element e = (Element) contents.item(i);
      last = childText(e, "Key");
      objects.add(new String[] { last, StringUtils.defaultIfEmpty(childText(e, "Size"), "0"), childText(e, "LastModified") });
    }
    NodeList common = doc.getElementsByTagName("CommonPrefixes");
    for (int i = 0; i < common.getLength(); i++) {
      String p = childText((Element) common.item(i), "Prefix");
      prefixes.add(p);
      if (last == null || p.compareTo(last) > 0) {
        last = p;
      }
    }
    if (StringUtils.toBoolean(childText(doc.getDocumentElement(), "IsTruncated"), false)) {
      nextMarker = StringUtils.defaultIfEmpty(childText(doc.getDocumentElement(), "NextMarker"), last);
    }
  }

  /**
   * Reads the object into the listener's data events.
   */
  public void downloadObject(String key) throws RSBException {
    Hashtable<String, String> headers = new Hashtable<String, String>();
    if (!StringUtils.isNullOrEmpty(range)) {
      headers.put("Range", range.startsWith("bytes=") ? range : "bytes=" + range);
    }
    HttpURLConnection con = send("GET", key, "", headers, null);
    try (InputStream in = con.getInputStream()) {
      StorageRequest.relay(in, listener, CHUNK, () -> interrupted);
    } catch (IOException ex) {
      throw new RSBException("S3", "Could not read the object '" + key + "': " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * Fails unless the object exists.
   */
  public void getObjectInfo(String key) throws RSBException {
    send("HEAD", key, "", null, null).disconnect();
  }

  /**
   * Writes the upload stream as the object, with the content type set.
   */
  public void createObject(String key) throws RSBException {
    byte[] body;
    try {
      body = uploadStream == null ? new byte[0] : uploadStream.readAllBytes();
    } catch (IOException ex) {
      throw new RSBException("S3", "Could not read the data to upload: " + StringUtils.describe(ex), ex);
    }
    Hashtable<String, String> headers = new Hashtable<String, String>();
    if (!StringUtils.isNullOrEmpty(contentType)) {
      headers.put("Content-Type", contentType);
    }
    String acl = new String[] { "private", "public-read", "public-read-write", "authenticated-read", null }[Math.max(0, Math.min(accessPolicy, 4))];
    if (acl != null) {
      headers.put("x-amz-acl", acl);
    }
    send("PUT", key, "", headers, body).disconnect();
  }

  /**
   * Starts a multipart upload of the object and returns its upload id.
   */
  public String startMultipartUpload(String key) throws RSBException {
    Hashtable<String, String> headers = new Hashtable<String, String>();
    if (!StringUtils.isNullOrEmpty(contentType)) {
      headers.put("Content-Type", contentType);
    }
    HttpURLConnection con = send("POST", key, "uploads=", headers, new byte[0]);
    return readElement(con, "UploadId");
  }

  /**
   * Sends one part (numbered from 1) of a multipart upload and returns its ETag.
   */
  public String uploadPart(String key, String uploadId, int partNumber, byte[] data) throws RSBException {
    HttpURLConnection con = send("PUT", key, "partNumber=" + partNumber + "&uploadId=" + encode(uploadId, true), null, data);
    String etag = con.getHeaderField("ETag");
    con.disconnect();
    return etag;
  }

  /**
   * Joins the parts, whose ETags are given in order, into the object.
   */
  public void completeMultipartUpload(String key, String uploadId, ArrayList<String> etags) throws RSBException {
    StringBuilder xml = new StringBuilder("<CompleteMultipartUpload>");
    for (int i = 0; i < etags.size(); i++) {
      xml.append("<Part><PartNumber>").append(i + 1).append("</PartNumber><ETag>").append(etags.get(i)).append("</ETag></Part>");
    }
    xml.append("</CompleteMultipartUpload>");
    send("POST", key, "uploadId=" + encode(uploadId, true), null, xml.toString().getBytes(StandardCharsets.UTF_8)).disconnect();
  }

  private static String readElement(HttpURLConnection con, String name) throws RSBException {
    try (InputStream in = con.getInputStream()) {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = f.newDocumentBuilder().parse(in);
      NodeList list = doc.getElementsByTagName(name);
      return list.getLength() > 0 ? list.item(0).getTextContent() : null;
    } catch (Exception ex) {
      throw new RSBException("S3", "Could not read the response: " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * Stops the request in progress.
   */
  public void interrupt() {
    interrupted = true;
    HttpURLConnection con = current;
    if (con != null) {
      con.disconnect();
    }
  }

  public void disconnect() {
    HttpURLConnection con = current;
    current = null;
    if (con != null) {
      con.disconnect();
    }
  }

  /**
   * The base address of the service: the URL setting when one is given, else the provider's host
   * in the region.
   */
  protected String getEndpoint() {
    String url = settings.get("URL");
    if (!StringUtils.isNullOrEmpty(url)) {
      return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
    String scheme = useSsl ? "https://" : "http://";
    switch (serviceProvider) {
      case 3:
        return scheme + "s3." + region + ".wasabisys.com";
      case 8:
        return scheme + settings.get("OracleNamespace") + ".compat.objectstorage." + region + ".oraclecloud.com";
      default:
        return scheme + "s3." + region + ".amazonaws.com";
    }
  }

  private String objectUrl(String key, String query) {
    String endpoint = getEndpoint();
    boolean custom = !StringUtils.isNullOrEmpty(settings.get("URL"));
    StringBuilder url = new StringBuilder();
    if (useVirtualHosting && !custom && bucket != null && bucket.indexOf('.') < 0) {
      int s = endpoint.indexOf("://") + 3;
      url.append(endpoint, 0, s).append(bucket).append('.').append(endpoint.substring(s)).append('/');
    } else {
      url.append(endpoint).append('/').append(encode(bucket, false)).append('/');
    }
    if (key != null) {
      url.append(encode(key, false));
    }
    if (!StringUtils.isNullOrEmpty(query)) {
      url.append('?').append(query);
    }
    return url.toString();
  }

  private HttpURLConnection send(String method, String key, String query, Hashtable<String, String> headers, byte[] body) throws RSBException {
    if (StringUtils.isNullOrEmpty(bucket)) {
      throw new RSBException("S3", "A bucket must be specified.");
    }
    interrupted = false;
    if (!StringUtils.isNullOrEmpty(encryptionPassword)) {
      throw new RSBException("S3", "Client-side encryption (EncryptionPassword) is not supported.");
    }
    String url = objectUrl(key, query);
    Hashtable<String, String> signed = new Hashtable<String, String>();
    if (headers != null) {
      signed.putAll(headers);
    }
    try {
      HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection(proxy());
      current = con;
      con.setRequestMethod(method);
      con.setConnectTimeout(timeout * 1000);
      con.setReadTimeout(timeout * 1000);
      con.setInstanceFollowRedirects(followRedirects != 0);
      if (!StringUtils.isNullOrEmpty(settings.get("UserAgent"))) {
        con.setRequestProperty("User-Agent", settings.get("UserAgent"));
      }
      if (!StringUtils.isNullOrEmpty(accessKey) && !StringUtils.isNullOrEmpty(secretKey)) {
        sign(method, url, signed, body);
      }
      int code = StorageRequest.send(con, signed, body);
      if (logListener != null) {
        logListener.onLog(2, method + " " + url + " " + code, "S3");
      }
      if (code >= 300) {
        throw new RSBException(String.valueOf(code), "S3 request " + method + " " + url + " failed: " + code + " " + BlobClient.errorText(con));
      }
      return con;
    } catch (IOException ex) {
      throw new RSBException("S3", "S3 request " + method + " " + url + " failed: " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * Signs the request (Signature Version 4, service s3, the client's region) by AwsSignatureUtils:
   * the date, the body's hash, the session token when one is set and the headers given are signed.
   */
  private void sign(String method, String url, Hashtable<String, String> headers, byte[] body) throws RSBException {
    DateConverter now = DateConverter.now();
    String payload = body == null ? "" : new String(body, StandardCharsets.ISO_8859_1);
    headers.put(AwsSignatureUtils.amzDateHeader, now.format(AwsSignatureUtils.timeFormat));
    headers.put(AwsSignatureUtils.amzContentSha256Header, AwsSignatureUtils.sha256Hex(payload));
    if (!StringUtils.isNullOrEmpty(settings.get("SessionToken"))) {
      headers.put(AwsSignatureUtils.amzSecurityTokenHeader, settings.get("SessionToken"));
    }
    headers.put("Authorization", AwsSignatureUtils.buildAuthorization("s3", accessKey, secretKey, now, region, method, url, payload, headers));
  }

  private Proxy proxy() {
    if (firewallType >= 2 && !StringUtils.isNullOrEmpty(firewallHost)) {
      return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort));
    }
    if (firewallType == 1 && !StringUtils.isNullOrEmpty(firewallHost)) {
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(firewallHost, firewallPort));
    }
    if (!StringUtils.isNullOrEmpty(proxyServer)) {
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort));
    }
    return Proxy.NO_PROXY;
  }

  private static void appendQuery(StringBuilder q, String name, String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      q.append(q.length() > 0 ? "&" : "").append(name).append('=').append(encode(value, true));
    }
  }

  /**
   * Percent-encodes all but the unreserved characters; "/" stays when it separates steps of a key.
   */
  private static String encode(String text, boolean encodeSlash) {
    StringBuilder sb = new StringBuilder();
    for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '~' || c == '.' || (c == '/' && !encodeSlash)) {
        sb.append(c);
      } else {
        sb.append('%').append(String.format("%02X", b & 0xff));
      }
    }
    return sb.toString();
  }

  private static String childText(Element parent, String name) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
        return n.getTextContent();
      }
    }
    return null;
  }
}
