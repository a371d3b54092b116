package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rssbus.RSBException;

/**
 * Sends one HTTP request as a ConnectionItem describes it, on the JDK's HttpURLConnection: the
 * headers, cookies and body, authentication (Basic, Digest, NTLM and Negotiate through the
 * platform, a bearer token for the OAuth schemes), proxy or SOCKS firewall, the server
 * certificate to accept and the client certificate, redirects and gzip or deflate bodies. The
 * response headers and body go to the listeners; a status of 400 or more fails with that code.
 */
public class HttpSession {
  /**
   * The direction onTransfer and the transfer events report for the response body.
   */
  public static final int RESPONSE = 1;
  private static final int MAX_REDIRECTS = 20;
  private final ConnectionItem item;
  private final ArrayList<SourceNode> listeners = new ArrayList<SourceNode>();
  private final Hashtable<String, String> cookies = new Hashtable<String, String>();
  private final Hashtable<String, String> responseHeaders = new Hashtable<String, String>();
  private String body;
  private int status;
  private String statusText = "";
  private String digest;
  private String errorText = "";
  private HttpURLConnection connection;
  private volatile boolean interrupted;
  private boolean direct;

  public HttpSession(ConnectionItem item) {
    this.item = item;
  }

  /**
   * With direct, requests go to the host itself, past the proxy or firewall the item names (the
   * instance metadata server answers no other way).
   */
  public HttpSession(ConnectionItem item, boolean direct) {
    this(item);
    this.direct = direct;
  }

  public void addListener(SourceNode listener) {
    listeners.add(listener);
  }

  /**
   * The request body, sent with the item's content type.
   */
  public void setBody(String value) {
    body = value;
  }

  /**
   * The request body as text ("" when none is set).
   */
  public String getBody() {
    return body != null ? body : rawBody != null ? new String(rawBody, StandardCharsets.UTF_8) : "";
  }

  /**
   * Adds a form field to the body (application/x-www-form-urlencoded, UTF-8).
   */
  public void setField(String name, String value) {
    String field = java.net.URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + java.net.URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    body = StringUtils.isNullOrEmpty(body) ? field : body + "&" + field;
  }

  /**
   * Posts the form fields (see setField).
   */
  public void submit() throws RSBException {
    execute("POST");
  }

  public int getStatus() {
    return status;
  }

  public String getStatusText() {
    return statusText;
  }

  /**
   * The start of the body of the last response that failed.
   */
  public String getErrorText() {
    return errorText;
  }

  /**
   * The last response's headers by lower-cased name; repeated headers are joined with ",".
   */
  public Hashtable<String, String> getResponseHeaders() {
    return responseHeaders;
  }

  /**
   * The cookies the server set during the exchange, by name.
   */
  public Hashtable<String, String> getCookies() {
    return cookies;
  }

  /**
   * Sends a GET.
   */
  public void open() throws RSBException {
    execute("GET");
  }

  /**
   * Stops the body being read; the request ends as if the body had ended.
   */
  public void interrupt() {
    interrupted = true;
  }

  /**
   * Forgets the last response and the listeners; the settings and the cookies stay.
   */
  public void reset() {
    close();
    listeners.clear();
    responseHeaders.clear();
    status = 0;
    statusText = "";
    interrupted = false;
  }

  /**
   * Opens the connection to the item's URL (the TLS handshake of HTTPS) ahead of the request; a
   * failure goes to the listeners' onError.
   */
  public void connect() {
    try {
      openConnection(ServiceHosts.resolve(item.getUrl()), "GET").connect();
    } catch (IOException | RSBException ex) {
      fireError(500, StringUtils.describe(ex));
    }
  }

  public void close() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
  }

  /**
   * Sends the request with the method, answering a Digest challenge and following redirects,
   * and hands the response to the listeners.
   */
  public void execute(String method) throws RSBException {
    String url = ServiceHosts.resolve(item.getUrl());
    errorText = "";
    if (StringUtils.isNullOrEmpty(url)) {
      throw new RSBException("500", "No URL is given for the HTTP request.");
    }
    try {
      boolean answered = false;
      for (int round = 0; ; round++) {
        HttpURLConnection conn = openConnection(url, method);
        sendBody(conn, method);
        status = conn.getResponseCode();
        statusText = StringUtils.defaultIfEmpty(conn.getResponseMessage(), "");
        readHeaders(conn, url);
        for (SourceNode l : listeners) {
          l.onStatus("HTTP/1.1", status, statusText);
        }
        fireConnected(status, statusText);
        String challenge = responseHeaders.get("www-authenticate");
        if (status == 401 && !answered && item.getAuthScheme().equals("DIGEST") && challenge != null && challenge.toLowerCase().startsWith("digest ")) {
          drain(conn);
          answered = true;
          digest = challenge.substring(7);
          continue;
        }
        String location = conn.getHeaderField("Location");
        if (status >= 300 && status < 400 && location != null && item.isFollowRedirects() && round < MAX_REDIRECTS) {
          boolean[] accept = new boolean[] { true };
          fireRedirect(location, accept);
          if (accept[0]) {
            drain(conn);
            url = new URL(new URL(url), location).toString();
            if (status != 307 && status != 308) {
              method = "GET";
              body = null;
              rawBody = null;
            }
            continue;
          }
        }
        if (status >= 400) {
          byte[] text = readAll(conn.getErrorStream(), 1024);
          errorText = new String(text, StandardCharsets.UTF_8);
          String message = "HTTP protocol error. " + status + " " + statusText + "." + (text.length > 0 ? " " + errorText : "");
          fireError(status, message);
          String given = item.findErrorValue(HttpConnectionProperties.ERROR_MESSAGE_PATH, errorText);
          if (given != null) {
            String code = item.findErrorValue(HttpConnectionProperties.ERROR_CODE_PATH, errorText);
            throw new RSBException(StringUtils.defaultIfEmpty(code, "" + status), given);
          }
          throw new RSBException("" + status, message);
        }
        readBody(conn);
        return;
      }
    } catch (SocketTimeoutException ex) {
      fireError(408, ex.getMessage());
      throw new RSBException("500", "Timeout. Please try again.", ex);
    } catch (IOException ex) {
      fireError(500, ex.getMessage());
      throw new RSBException("500", "Could not read " + url + ": " + StringUtils.describe(ex), ex);
    } finally {
      fireDisconnected(status, statusText);
    }
  }

  /**
   * The URL with what a URI may not hold (a space, a non-ASCII letter, brackets in the path)
   * percent-encoded as UTF-8; the %XX escapes it holds stay as they are.
   */
  private static String quote(String url) throws IOException {
    URL u = new URL(url);
    try {
      return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString().replaceAll("%25(\\p{XDigit}{2})", "%$1");
    } catch (URISyntaxException ex) {
      throw new MalformedURLException(ex.getMessage());
    }
  }

  private HttpURLConnection openConnection(String url, String method) throws IOException, RSBException {
    HttpURLConnection conn = (HttpURLConnection) new URL(quote(url)).openConnection(proxy());
    connection = conn;
    conn.setInstanceFollowRedirects(false);
    conn.setUseCaches(false);
    int timeout = item.getTimeout() * 1000;
    conn.setConnectTimeout(timeout);
    conn.setReadTimeout(timeout);
    if (method.equalsIgnoreCase("PATCH")) {
      // The JDK's connection knows no PATCH (see sendPatch).
      conn.setRequestMethod("POST");
      conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
    } else {
      conn.setRequestMethod(method.toUpperCase());
    }
    if (conn instanceof HttpsURLConnection) {
      configureSsl((HttpsURLConnection) conn);
    }
    conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
    if (!StringUtils.isNullOrEmpty(item.getAccept())) {
      conn.setRequestProperty("Accept", item.getAccept());
    }
    for (String[] header : item.getHeaders()) {
      conn.addRequestProperty(header[0], header[1]);
    }
    ArrayList<String> sent = item.getCookies();
    for (Map.Entry<String, String> cookie : cookies.entrySet()) {
      sent.add(cookie.getKey() + "=" + cookie.getValue());
    }
    if (!sent.isEmpty()) {
      conn.addRequestProperty("Cookie", String.join("; ", sent));
    }
    String authorization = authorization(conn.getURL(), method.toUpperCase());
    if (!StringUtils.isNullOrEmpty(authorization)) {
      conn.setRequestProperty("Authorization", authorization);
    }
    String scheme = item.getAuthScheme();
    if (scheme.equals("NTLM") || scheme.equals("NEGOTIATE")) {
      final PasswordAuthentication login = new PasswordAuthentication(item.getUser(), item.getPassword().toCharArray());
      conn.setAuthenticator(new Authenticator() {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
          return getRequestorType() == RequestorType.SERVER ? login : null;
        }
      });
    }
    if (!StringUtils.isNullOrEmpty(item.getProxyServer()) && !item.getProxyAuthScheme().equals("NONE")) {
      if (!StringUtils.isNullOrEmpty(item.getProxyAuthToken())) {
        conn.setRequestProperty("Proxy-Authorization", item.getProxyAuthToken());
      } else if (item.getProxyAuthScheme().equals("BASIC") && !StringUtils.isNullOrEmpty(item.getProxyUser())) {
        conn.setRequestProperty("Proxy-Authorization", basic(item.getProxyUser(), item.getProxyPassword()));
      }
    }
    return conn;
  }

  /**
   * The Authorization header: the item's own value ("Scheme: value" is sent as "Scheme value"),
   * else what the auth scheme makes of the user, the password, the Digest challenge or the OAuth
   * access token (signed as OAuth 1.0 asks when OAuthVersion is 1.0).
   */
  private String authorization(URL url, String method) throws RSBException {
    String given = item.getAuthorization();
    if (!StringUtils.isNullOrEmpty(given)) {
      return given.replaceFirst("^([A-Za-z]+):\\s*", "$1 ");
    }
    String scheme = item.getAuthScheme();
    if (scheme.equals("BASIC") && !StringUtils.isNullOrEmpty(item.getUser())) {
      return basic(item.getUser(), item.getPassword());
    }
    if (scheme.equals("DIGEST") && digest != null) {
      String uri = url.getFile().length() == 0 ? "/" : url.getFile();
      return digestResponse(digest, method, uri);
    }
    if (scheme.startsWith("OAUTH") && item.getOAuthVersion().equals("1.0") && !StringUtils.isNullOrEmpty(item.getOAuthAccessToken())) {
      return OAuthClient.oauth1Header(method, url.toString(), new LinkedHashMap<String, String>(), item.getOAuthClientId(), item.getOAuthClientSecret(),
          item.getOAuthAccessToken(), item.getOAuthAccessTokenSecret(), null);
    }
    if ((scheme.startsWith("OAUTH") || scheme.startsWith("AZURE")) && !StringUtils.isNullOrEmpty(item.getOAuthAccessToken())) {
      return "Bearer " + item.getOAuthAccessToken();
    }
    return null;
  }

  private static String basic(String user, String password) {
    return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * The answer to an HTTP Digest challenge (RFC 7616, MD5 and MD5-sess; qop auth when offered).
   */
  private String digestResponse(String challenge, String method, String uri) {
    Vector fields = HeaderField.parseAll(challenge, ',');
    String realm = HeaderField.findValue(fields, "realm");
    String nonce = HeaderField.findValue(fields, "nonce");
    String opaque = HeaderField.findValue(fields, "opaque");
    String algorithm = StringUtils.defaultIfEmpty(HeaderField.findValue(fields, "algorithm"), "MD5");
    boolean auth = false;
    for (String q : HeaderField.findValue(fields, "qop").split(",")) {
      auth |= q.trim().equalsIgnoreCase("auth");
    }
    String cnonce = StringUtils.newId().replace("-", "");
    String nc = "00000001";
    String ha1 = md5(item.getUser() + ":" + realm + ":" + item.getPassword());
    if (algorithm.equalsIgnoreCase("MD5-sess")) {
      ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
    }
    String ha2 = md5(method + ":" + uri);
    String response = auth ? md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2) : md5(ha1 + ":" + nonce + ":" + ha2);
    return "Digest username=\"" + item.getUser() + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
        + "\", algorithm=" + algorithm + (auth ? ", qop=auth, nc=" + nc + ", cnonce=\"" + cnonce + "\"" : "")
        + ", response=\"" + response + "\"" + (opaque.length() > 0 ? ", opaque=\"" + opaque + "\"" : "");
  }

  private static String md5(String text) {
    EncodingEngine engine = new EncodingEngine(null, null);
    engine.setFormat(6);
    engine.setDecodedInput(text.getBytes(StandardCharsets.UTF_8));
    engine.encode();
    engine.setFormat(8);
    engine.setDecodedInput(engine.getEncoded());
    engine.encode();
    return new String(engine.getEncoded(), StandardCharsets.US_ASCII);
  }

  /**
   * The proxy of ProxyServer/ProxyPort, else a SOCKS firewall (FirewallType SOCKS4 or SOCKS5)
   * or, for TUNNEL, an HTTP proxy at the firewall; none otherwise or for a direct session.
   */
  private Proxy proxy() {
    if (direct) {
      return Proxy.NO_PROXY;
    }
    if (!StringUtils.isNullOrEmpty(item.getProxyServer())) {
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(item.getProxyServer(), item.getProxyPort()));
    }
    String type = item.getFirewallType();
    if (!type.equals("NONE") && !StringUtils.isNullOrEmpty(item.getFirewallServer())) {
      int port = item.getFirewallPort() > 0 ? item.getFirewallPort() : type.equals("TUNNEL") ? 80 : 1080;
      return new Proxy(type.equals("TUNNEL") ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(item.getFirewallServer(), port));
    }
    return Proxy.NO_PROXY;
  }

  /**
   * SSLServerCert "*" accepts any server; another value accepts the certificate it names
   * besides those the platform trusts. SSLClientCert is the client's certificate and key, in the
   * store SSLClientCertType names (PFX, JKS or PEM, a file or a blob), as CertificateBuilder loads it.
   */
  private void configureSsl(HttpsURLConnection conn) throws RSBException {
    final String accept = item.getSslServerCert();
    try {
      KeyManager[] keys = null;
      String clientCert = item.getSslClientCert();
      if (!StringUtils.isNullOrEmpty(clientCert)) {
        CertificateBuilder cert = new CertificateBuilder();
        char[] password = item.getSslClientCertPassword().toCharArray();
        cert.load(StringUtils.parseCertStoreType(item.getSslClientCertType()), clientCert, item.getSslClientCertPassword(), "*");
        KeyStore store = cert.toKeyStore(password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        keys = kmf.getKeyManagers();
      }
      TrustManager[] trust = null;
      if (!StringUtils.isNullOrEmpty(accept)) {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        final X509TrustManager platform = (X509TrustManager) tmf.getTrustManagers()[0];
        trust = new TrustManager[] { new X509TrustManager() {
          public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
          }

          public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            boolean[] accepted = new boolean[] { accept.equals("*") || isAccepted(accept, chain[0]) };
            if (!accepted[0]) {
              try {
                platform.checkServerTrusted(chain, authType);
                accepted[0] = true;
              } catch (CertificateException ex) {
                // the listeners may still accept it
              }
            }
            fireServerAuthentication(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(), chain[0].getIssuerX500Principal().getName(), accepted[0] ? "OK" : "Untrusted", accepted);
            if (!accepted[0]) {
              throw new CertificateException("The server certificate (" + chain[0].getSubjectX500Principal().getName() + ") is not the one SSLServerCert accepts.");
            }
          }

          public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
          }
        } };
        conn.setHostnameVerifier((host, session) -> {
          try {
            return accept.equals("*") || isAccepted(accept, (X509Certificate) session.getPeerCertificates()[0]) || HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
          } catch (javax.net.ssl.SSLPeerUnverifiedException ex) {
            return false;
          }
        });
      }
      if (keys != null || trust != null) {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys, trust, null);
        conn.setSSLSocketFactory(context.getSocketFactory());
      }
    } catch (java.security.GeneralSecurityException ex) {
      throw new RSBException("500", "Could not set up SSL: " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * Whether the certificate is the one accept names: a PEM certificate or public key, the path
   * of a certificate file, or the certificate's MD5, SHA-1 or SHA-256 thumbprint in hex (colons
   * and spaces aside).
   */
  static boolean isAccepted(String accept, X509Certificate cert) {
    try {
      String thumb = accept.replaceAll("[:\\s]", "");
      if (thumb.matches("[0-9A-Fa-f]{32}|[0-9A-Fa-f]{40}|[0-9A-Fa-f]{64}")) {
        String algorithm = thumb.length() == 32 ? "MD5" : thumb.length() == 40 ? "SHA-1" : "SHA-256";
        byte[] digest = MessageDigest.getInstance(algorithm).digest(cert.getEncoded());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
          hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(thumb);
      }
      String text = accept;
      if (!accept.contains("-----BEGIN") && new java.io.File(accept).isFile()) {
        byte[] data = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(accept));
        text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.contains("-----BEGIN")) {
          return java.util.Arrays.equals(data, cert.getEncoded());
        }
      }
      if (text.contains("-----BEGIN PUBLIC KEY-----")) {
        String key = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return java.util.Arrays.equals(Base64.getDecoder().decode(key), cert.getPublicKey().getEncoded());
      }
      X509Certificate given = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(text.trim().getBytes(StandardCharsets.ISO_8859_1)));
      return given.equals(cert);
    } catch (Exception ex) {
      return false;
    }
  }

  private void sendBody(HttpURLConnection conn, String method) throws IOException {
    if (StringUtils.isNullOrEmpty(body) && rawBody == null) {
      return;
    }
    byte[] data = rawBody != null ? rawBody : body.getBytes(item.getCharset());
    if (!StringUtils.isNullOrEmpty(item.getContentType())) {
      conn.setRequestProperty("Content-Type", item.getContentType());
    }
    conn.setDoOutput(true);
    try (OutputStream out = conn.getOutputStream()) {
      out.write(data);
    }
  }

  private void readHeaders(HttpURLConnection conn, String url) {
    responseHeaders.clear();
    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
      if (header.getKey() == null) {
        continue;
      }
      String name = header.getKey().toLowerCase();
      for (String value : header.getValue()) {
        responseHeaders.put(name, responseHeaders.containsKey(name) ? responseHeaders.get(name) + "," + value : value);
        if (name.equals("set-cookie")) {
          Cookie cookie = Cookie.parse(value);
          if (cookie != null) {
            cookies.put(cookie.getName(), cookie.getValue());
            for (SourceNode l : listeners) {
              l.onSetCookie(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath(), cookie.getExpires(), cookie.isSecure());
            }
          }
        }
      }
    }
  }

  /**
   * Fires the headers, then the body in chunks, unpacked by its Content-Encoding.
   */
  private void readBody(HttpURLConnection conn) throws IOException {
    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
      if (header.getKey() != null) {
        for (String value : header.getValue()) {
          fireHeader(header.getKey(), value);
        }
      }
    }
    fireStartTransfer(RESPONSE);
    InputStream in = conn.getInputStream();
    String encoding = StringUtils.defaultIfEmpty(conn.getContentEncoding(), "").toLowerCase();
    if (conn.getRequestMethod().equals("HEAD") || status == 204 || conn.getContentLengthLong() == 0) {
      // no body to unpack
    } else if (encoding.equals("gzip") || encoding.equals("x-gzip")) {
      in = new GZIPInputStream(in);
    } else if (encoding.equals("deflate")) {
      in = inflater(in);
    }
    try {
      byte[] buffer = new byte[65536];
      long total = 0;
      int n;
      while (!interrupted && (n = in.read(buffer)) > 0) {
        total += n;
        byte[] chunk = new byte[n];
        System.arraycopy(buffer, 0, chunk, 0, n);
        fireTransfer(RESPONSE, total, -1, chunk);
      }
    } finally {
      in.close();
    }
    fireEndTransfer(RESPONSE);
  }

  /**
   * A deflate body is a zlib stream, or a raw deflate stream from some servers.
   */
  private static InputStream inflater(InputStream in) throws IOException {
    java.io.BufferedInputStream buffered = new java.io.BufferedInputStream(in);
    buffered.mark(2);
    int first = buffered.read();
    int second = buffered.read();
    buffered.reset();
    boolean zlib = first >= 0 && second >= 0 && (first & 15) == 8 && ((first << 8) | second) % 31 == 0;
    return new InflaterInputStream(buffered, new Inflater(!zlib));
  }

  private static void drain(HttpURLConnection conn) {
    try {
      InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
      readAll(in, Integer.MAX_VALUE);
    } catch (IOException ex) {
      // the next request opens its own connection
    }
  }

  private static byte[] readAll(InputStream in, int max) throws IOException {
    if (in == null) {
      return new byte[0];
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while (out.size() < max && (n = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) > 0) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  public void fireError(int code, String description) {
    for (SourceNode l : listeners) {
      l.onError(code, description);
    }
  }

  public void fireConnectionStatus(String event, int code, String description) {
    for (SourceNode l : listeners) {
      l.onConnectionStatus(event, code, description);
    }
  }

  public void fireConnected(int code, String description) {
    for (SourceNode l : listeners) {
      l.onConnected(code, description);
    }
  }

  public void fireDisconnected(int code, String description) {
    for (SourceNode l : listeners) {
      l.onDisconnected(code, description);
    }
  }

  public void fireHeader(String name, String value) {
    for (SourceNode l : listeners) {
      l.onHeader(name, value);
    }
  }

  public void fireRedirect(String location, boolean[] accept) {
    for (SourceNode l : listeners) {
      l.onRedirect(location, accept);
    }
  }

  public void fireCertificateInfo(String status, String info, String fingerprint, String certData, String subject, boolean valid) {
    for (SourceNode l : listeners) {
      l.onCertificateInfo(status, info, fingerprint, certData, subject, valid);
    }
  }

  public void fireCertificateStatus(String cert, int flag, String algorithm) {
    for (SourceNode l : listeners) {
      l.onCertificateStatus(cert, flag, algorithm);
    }
  }

  public void fireStartTransfer(int direction) {
    for (SourceNode l : listeners) {
      l.onStartTransfer(direction);
    }
  }

  public void fireEndTransfer(int direction) {
    for (SourceNode l : listeners) {
      l.onEndTransfer(direction);
    }
  }

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    for (SourceNode l : listeners) {
      l.onTransfer(direction, bytesTransferred, percentDone, text);
    }
  }

  public void fireSslStatus(String message) {
    for (SourceNode l : listeners) {
      l.onSslStatus(message);
    }
  }

  public void fireServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
    for (SourceNode l : listeners) {
      l.onServerAuthentication(certEncoded, subject, issuer, status, accept);
    }
  }

  public void fireLog(int level, String message, String logType) {
    for (SourceNode l : listeners) {
      l.onLog(level, message, logType);
    }
  }

  private byte[] rawBody;

  /**
   * The request body as bytes, sent as they are.
   */
  public void setBody(byte[] value) {
    rawBody = value;
  }

  /**
   * Sends a POST when a body is set, else a GET.
   */
  public void execute() throws RSBException {
    String method = item.getMethod();
    execute(!StringUtils.isNullOrEmpty(method) ? method : rawBody != null || !StringUtils.isNullOrEmpty(body) ? "POST" : "GET");
  }

  public void sendBody(String value) {
    setBody(value);
  }

  /**
   * Sends the request (see execute()) and returns the response body as text.
   */
  public String readResponse() throws RSBException {
    HttpExecutor executor = new HttpExecutor();
    setExecutor(executor);
    try {
      execute();
    } finally {
      listeners.remove(executor);
    }
    return executor.getResponseBody();
  }

  /**
   * The executor receives the response body.
   */
  public void setExecutor(HttpExecutor executor) {
    addListener(executor);
  }

  /**
   * Sends a GET whose status the caller reads: a response with an HTTP error is not raised.
   */
  public void executeCheck() throws RSBException {
    status = 0;
    try {
      execute("GET");
    } catch (RSBException ex) {
      if (status < 400) {
        throw ex;
      }
    }
  }

  /**
   * Posts the body (see setBody).
   */
  public void executeUpload() throws RSBException {
    execute("POST");
  }

  public void executeHead() throws RSBException {
    execute("HEAD");
  }

  public void sendPost() throws RSBException {
    execute("POST");
  }

  public void sendDelete() throws RSBException {
    execute("DELETE");
  }

  /**
   * The JDK's connection knows no PATCH: it goes as a POST that names PATCH in
   * X-HTTP-Method-Override, which the services honour.
   */
  public void sendPatch() throws RSBException {
    execute("PATCH");
  }

  public int getStatusCode() {
    return status;
  }

  public String getContentType() {
    return StringUtils.defaultIfEmpty(responseHeaders.get("content-type"), "");
  }

  public void abort() {
    interrupt();
  }

  /**
   * Hands the bytes of the response body to the handler as data events, at their offsets.
   */
  public void setResponseHandler(final StreamResponseHandler handler) {
    addListener(new HttpExecutor() {
      private long offset;

      @Override
      public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
        if (direction == RESPONSE && text != null && text.length > 0) {
          handler.onData(StreamResponseHandler.DATA_EVENT, offset, text.length, text);
          offset += text.length;
        }
      }
    });
  }
}
