package NorriTix;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * What the SharePoint web-service clients share: the site, credentials, proxy and firewall that
 * SharePointConnectorUtils sets up, the config("Name=value") settings, and the SOAP call that
 * posts an envelope to a service of the site (_vti_bin/NAME.asmx) through the HTTP engine and
 * keeps the answer as the SOAPResponse setting.
 */
public class SharePointClient {
  private static final String[] AUTH_SCHEMES = {"BASIC", "DIGEST", "PROPRIETARY", "NONE", "NTLM", "NEGOTIATE", "NONE", "NONE"};
  private static final String[] FIREWALL_TYPES = {"NONE", "TUNNEL", "SOCKS4", "SOCKS5"};
  protected final RSBItem request = ItemFactory.create();
  protected final StatusListener listener;
  private final Map<String, String> settings = new LinkedHashMap<String, String>();
  private String siteUrl = "";
  private String localFile = "";
  private int authScheme = 3;

  public SharePointClient() {
    this(null);
  }

  public SharePointClient(StatusListener listener) {
    this.listener = listener;
  }

  /**
   * "Name=value" keeps a setting and returns ""; "Name" returns the setting (names ignore case).
   */
  public String config(String setting) {
    int at = setting.indexOf('=');
    if (at < 0) {
      String value = settings.get(setting.trim().toLowerCase());
      return value == null ? "" : value;
    }
    String value = setting.substring(at + 1);
    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }
    settings.put(setting.substring(0, at).trim().toLowerCase(), value);
    return "";
  }

  /**
   * Whether the client signs in to SharePoint Online: the online scheme (7) or SPOnlineAuth.
   */
  private boolean isOnline() {
    return authScheme == 7 || StringUtils.toBoolean(settings.get("sponlineauth"), false);
  }

  /**
   * The SharePoint Online sign-in with the user and password (SPOnlineSTS the token service; with
   * SPOnlineSSO through the federation service of the user's realm or of SSODomain's):
   * its cookies become SPOnlineSecurityCookies, the token's expiry SPOnlineSecurityExpires.
   */
  private void signInOnline() throws RSBException {
    String[] signedIn = SharePointOnlineSignIn.signIn(request, siteUrl, request.getAttr(HttpConnectionProperties.USER),
        request.getAttr(HttpConnectionProperties.PASSWORD), settings.get("sponlinests"), isSet("SPOnlineSSO", false), config("SSODomain"));
    settings.put("sponlinesecuritycookies", signedIn[0]);
    settings.put("sponlinesecurityexpires", signedIn[1]);
  }

  /**
   * config, except that reading SPOnlineSecurityCookies of a client that signs in online and
   * holds none yet signs in first.
   */
  public String option(String setting) throws RSBException {
    if (setting.trim().equalsIgnoreCase("SPOnlineSecurityCookies") && isOnline() && StringUtils.isNullOrEmpty(config(setting))) {
      signInOnline();
    }
    return config(setting);
  }

  protected boolean isSet(String name, boolean fallback) {
    return StringUtils.toBoolean(config(name), fallback);
  }

  /**
   * The local file a document upload reads.
   */
  public void setLocalFile(String file) {
    localFile = file == null ? "" : file;
  }

  public String getLocalFile() {
    return localFile;
  }

  /**
   * The URL of a file given by its URL or by its path from the site, each part of a path encoded.
   */
  protected String fileUrl(String file) {
    if (file.matches("(?i)https?://.*")) {
      return file;
    }
    StringBuilder url = new StringBuilder(siteUrl);
    for (String part : file.split("/")) {
      if (!part.isEmpty()) {
        url.append(url.charAt(url.length() - 1) == '/' ? "" : "/").append(java.net.URLEncoder.encode(part, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20"));
      }
    }
    return url.toString();
  }

  /**
   * The bytes of the file at the URL, read through the Copy web service's GetItem.
   */
  protected byte[] getItem(String url) throws TableException {
    NodeList stream = parse(callService("Copy", "GetItem", "<GetItem xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><Url>" + escape(url)
        + "</Url></GetItem>")).getElementsByTagName("Stream");
    return java.util.Base64.getMimeDecoder().decode(stream.getLength() == 0 ? "" : stream.item(0).getTextContent());
  }

  public void setSiteUrl(String url) {
    siteUrl = url == null ? "" : url;
  }

  public String getSiteUrl() {
    return siteUrl;
  }

  public void setTimeout(int seconds) {
    set("timeout", String.valueOf(seconds));
  }

  public void setUser(String user) {
    set(HttpConnectionProperties.USER, user);
  }

  public void setPassword(String password) {
    set(HttpConnectionProperties.PASSWORD, password);
  }

  /**
   * 0 basic, 1 digest, 2 proprietary, 3 none, 4 NTLM, 5 negotiate, 7 the online sign-in (cookies).
   */
  public void setAuthScheme(int scheme) {
    authScheme = scheme;
    set(HttpConnectionProperties.AUTH_SCHEME, AUTH_SCHEMES[scheme < 0 || scheme >= AUTH_SCHEMES.length ? 3 : scheme]);
  }

  public int getAuthScheme() {
    return authScheme;
  }

  public void initFirewall() {
    set("firewall_type", "NONE");
  }

  public void setFirewallHost(String host) {
    set("firewall_server", host);
  }

  public void setFirewallPort(int port) {
    set("firewall_port", String.valueOf(port));
  }

  public void setFirewallUser(String user) {
    set("firewall_user", user);
  }

  public void setFirewallPassword(String password) {
    set("firewall_password", password);
  }

  public void setFirewallType(int type) {
    set("firewall_type", FIREWALL_TYPES[type < 0 || type >= FIREWALL_TYPES.length ? 0 : type]);
  }

  public void initProxy() {
    set("proxy_authscheme", "BASIC");
  }

  public void setProxyServer(String server) {
    set("proxy_server", server);
  }

  public void setProxyPort(int port) {
    set("proxy_port", String.valueOf(port));
  }

  public void setProxyUser(String user) {
    set("proxy_user", user);
  }

  public void setProxyPassword(String password) {
    set("proxy_password", password);
  }

  /**
   * 0 auto, 1 always, 2 never, 3 tunnel: kept as a setting; the HTTP engine picks TLS by the URL.
   */
  public void setProxySslType(int type) {
    config("ProxySSLType=" + type);
  }

  public void setProxyAuthScheme(int scheme) {
    set("proxy_authscheme", AUTH_SCHEMES[scheme < 0 || scheme >= AUTH_SCHEMES.length ? 3 : scheme]);
  }

  /**
   * The platform's proxy settings: the JDK's system proxies.
   */
  public void setProxyAutoDetect(boolean detect) {
    if (detect) {
      System.setProperty("java.net.useSystemProxies", "true");
    }
  }

  public void setSSLClientCert(int storeType, String store, String password, String subject) {
    set("sslclientcert", store);
    set("sslclientcertpassword", password);
  }

  private void set(String name, String value) {
    try {
      request.setAttr(name, value == null ? "" : value);
    } catch (RSBException ex) {
      // the request item takes any name
    }
  }

  /**
   * Posts the SOAP body (the inside of soap:Body) to _vti_bin/SERVICE.asmx with the action (in the
   * namespace of the body's element), keeps
   * the answer as SOAPResponse and returns it. A SOAP fault or an HTTP error is a TableException
   * with the fault's text.
   */
  protected String callService(String service, String action, String body) throws TableException {
    String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
        + body + "</soap:Body></soap:Envelope>";
    java.util.regex.Matcher ns = java.util.regex.Pattern.compile("^<[^>]*xmlns=\"([^\"]*)\"").matcher(body);
    String answer = post("_vti_bin/" + service + ".asmx", "text/xml; charset=utf-8", "SOAPAction", (ns.find() ? ns.group(1) : "http://schemas.microsoft.com/sharepoint/soap/") + action,
        envelope.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    config("SOAPResponse=" + answer);
    return answer;
  }

  /**
   * Posts the body to the path of the site with the content type and one header, and returns
   * the answer; an HTTP error is a TableException with its text.
   */
  protected String post(String path, String contentType, String header, String value, byte[] body) throws TableException {
    try {
      RSBItem item = ItemFactory.create(request);
      ConnectionItem call = new ConnectionItem(item);
      call.setUrl(siteUrl + (siteUrl.endsWith("/") ? "" : "/") + path);
      call.setContentType(contentType);
      call.setHeader(header, value);
      if (!StringUtils.isNullOrEmpty(config("Authorization"))) {
        call.setAuthorization(config("Authorization"));
      }
      String cookies = config("HttpCookies");
      if (isOnline() && StringUtils.isNullOrEmpty(config("SPOnlineSecurityCookies"))) {
        signInOnline();
      }
      if (!StringUtils.isNullOrEmpty(config("SPOnlineSecurityCookies"))) {
        cookies += (cookies.isEmpty() ? "" : "; ") + config("SPOnlineSecurityCookies");
      }
      if (!StringUtils.isNullOrEmpty(cookies)) {
        call.setHeader("Cookie", cookies);
      }
      HttpSession session = new HttpSession(call);
      session.setBody(body);
      return new HttpExecutor().post(session);
    } catch (RSBException ex) {
      if (listener != null) {
        listener.onError(ex.getMessage());
      }
      throw new TableException(StringUtils.toInt(ex.getCode(), 0), StringUtils.describe(ex));
    }
  }

  /**
   * A value of the last SOAP answer by a path of element names as written (prefixes included),
   * each step taking the first such child or the [n]th, ending in @attribute or an element's
   * text; "" when there is none.
   */
  public String selectValue(String path) throws TableException {
    org.w3c.dom.Node node = parse(config("SOAPResponse"));
    for (String step : path.replaceFirst("^/", "").split("/")) {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("(@?)([^\\[]+)(?:\\[(\\d+)\\])?").matcher(step);
      if (node == null || !m.matches()) {
        return "";
      }
      if (!m.group(1).isEmpty()) {
        return ((org.w3c.dom.Element) node).getAttribute(m.group(2));
      }
      int n = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
      org.w3c.dom.Node found = null;
      for (org.w3c.dom.Node c = node.getFirstChild(); c != null && found == null; c = c.getNextSibling()) {
        if (c.getNodeName().equals(m.group(2)) && --n == 0) {
          found = c;
        }
      }
      node = found;
    }
    return node == null ? "" : node.getTextContent();
  }

  /**
   * The answer as a DOM document (element names as written, prefixes included); a SOAP fault is a
   * TableException with the fault's text.
   */
  protected static Document parse(String answer) throws TableException {
    Document doc;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(answer)));
    } catch (Exception ex) {
      throw new TableException(500, "The SharePoint answer is not XML: " + StringUtils.describe(ex));
    }
    NodeList fault = doc.getElementsByTagName("faultstring");
    if (fault.getLength() > 0) {
      NodeList detail = doc.getElementsByTagName("errorstring");
      throw new TableException(500, (detail.getLength() > 0 ? detail.item(0) : fault.item(0)).getTextContent());
    }
    return doc;
  }

  protected static String escape(String text) {
    return DocumentNode.escapeXml(text == null ? "" : text);
  }
}
