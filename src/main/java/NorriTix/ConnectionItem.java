package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The settings of one HTTP request, read from an item: the HTTP operations' inputs (url, user,
 * proxy_server, sslcert, header:name#, cookie:*, ...) or, where those are absent, the connection
 * properties of the same meaning (URI, User, ProxyServer, SSLServerCert, CustomHeaders, ...).
 * Values set here are written back to the item.
 */
public class ConnectionItem {
  private final RSBItem item;

  public ConnectionItem(RSBItem item) {
    this.item = item;
  }

  public RSBItem getItem() {
    return item;
  }

  /**
   * The first non-empty attribute of the names, or "".
   */
  private String attr(String... names) {
    for (String name : names) {
      try {
        String value = item.getAttr(name);
        if (!StringUtils.isNullOrEmpty(value)) {
          return value;
        }
      } catch (RSBException ex) {
        // an attribute that cannot be read counts as absent
      }
    }
    return "";
  }

  private void set(String name, String value) throws RSBException {
    item.setAttr(name, value == null ? "" : value);
  }

  public String getUrl() {
    return attr(HttpConnectionProperties.URL, "URI");
  }

  public void setUrl(String value) throws RSBException {
    set(HttpConnectionProperties.URL, value);
  }

  public String getCharset() {
    return StringUtils.defaultIfEmpty(attr(HttpConnectionProperties.CHARSET), "utf-8");
  }

  public String getUser() {
    return attr(HttpConnectionProperties.USER);
  }

  public String getPassword() {
    return attr(HttpConnectionProperties.PASSWORD);
  }

  /**
   * Upper-cased; "NONE" when not given.
   */
  public String getAuthScheme() {
    if (attr("authrequired").equalsIgnoreCase("false")) {
      return "NONE";
    }
    return StringUtils.defaultIfEmpty(attr(HttpConnectionProperties.AUTH_SCHEME), "NONE").toUpperCase();
  }

  public String getAuthorization() {
    return attr(HttpConnectionProperties.AUTHENTICATION);
  }

  /**
   * The Authorization header sent as it is; null or "" sends none but what the auth scheme makes.
   */
  public void setAuthorization(String value) throws RSBException {
    set(HttpConnectionProperties.AUTHENTICATION, value);
  }

  public String getOAuthAccessToken() {
    return attr("OAuthAccessToken", "token");
  }

  public String getOAuthAccessTokenSecret() {
    return attr("OAuthAccessTokenSecret", "token_secret");
  }

  public String getOAuthVersion() {
    return attr("OAuthVersion", "version");
  }

  public String getOAuthClientId() {
    return attr("OAuthClientId", "client_id");
  }

  public String getOAuthClientSecret() {
    return attr("OAuthClientSecret", "client_secret");
  }

  public String getContentType() {
    return attr(HttpConnectionProperties.CONTENT_TYPE);
  }

  public void setContentType(String value) throws RSBException {
    set(HttpConnectionProperties.CONTENT_TYPE, value);
  }

  public String getAccept() {
    return attr(HttpConnectionProperties.ACCEPT);
  }

  public void setAccept(String value) throws RSBException {
    set(HttpConnectionProperties.ACCEPT, value);
  }

  /**
   * Adds a header:name# and header:value# pair.
   */
  public void setHeader(String name, String value) throws RSBException {
    item.appendAttr(HttpConnectionProperties.HEADER_NAME + "#", name);
    item.appendAttr(HttpConnectionProperties.HEADER_VALUE + "#", value);
  }

  /**
   * The request headers as "Name", "value" pairs: the header:name# and header:value# inputs, then
   * the CustomHeaders lines ("Name: value" one a line).
   */
  public ArrayList<String[]> getHeaders() throws RSBException {
    ArrayList<String[]> headers = new ArrayList<String[]>();
    int count = item.getAttrCount(HttpConnectionProperties.HEADER_NAME + "#");
    for (int i = 0; i < count; i++) {
      String name = item.getAttr(HttpConnectionProperties.HEADER_NAME + "#", i);
      if (!StringUtils.isNullOrEmpty(name)) {
        headers.add(new String[] { name, StringUtils.defaultIfEmpty(item.getAttr(HttpConnectionProperties.HEADER_VALUE + "#", i), "") });
      }
    }
    String custom = attr("CustomHeaders");
    for (String line : custom.split("\r?\n")) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        headers.add(new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() });
      }
    }
    return headers;
  }

  /**
   * Sets the cookie:name input.
   */
  public void addCookie(String name, String value) throws RSBException {
    set("cookie:" + name, value);
  }

  /**
   * A "Name=value" setting of the request (quotes around the value dropped): Authorization is the
   * header sent, any other name an attribute of the request item, such as FollowRedirects.
   */
  public void addConfig(String setting) throws RSBException {
    int at = setting.indexOf('=');
    String name = setting.substring(0, Math.max(at, 0)).trim();
    String value = setting.substring(at + 1).replaceAll("^\"(.*)\"$", "$1");
    set(name.equalsIgnoreCase("Authorization") ? HttpConnectionProperties.AUTHENTICATION : name, value);
  }

  /**
   * The cookie:* inputs as "name=value" pairs.
   */
  public ArrayList<String> getCookies() throws RSBException {
    ArrayList<String> cookies = new ArrayList<String>();
    for (Enumeration e = item.getKeyIndex().keys(); e.hasMoreElements();) {
      String name = String.valueOf(e.nextElement());
      if (name.toLowerCase().startsWith("cookie:") && name.length() > 7) {
        cookies.add(name.substring(7) + "=" + item.getAttr(name));
      }
    }
    return cookies;
  }

  /**
   * In seconds; 0 waits for ever.
   */
  public int getTimeout() {
    return StringUtils.toInt(attr("timeout"), 60);
  }

  public void setTimeout(int seconds) throws RSBException {
    set("timeout", String.valueOf(seconds));
  }

  public boolean isFollowRedirects() {
    return StringUtils.toBoolean(attr(HttpConnectionProperties.FOLLOW_REDIRECTS), true);
  }

  public String getProxyServer() {
    return attr("proxy_server", "ProxyServer");
  }

  public int getProxyPort() {
    return StringUtils.toInt(attr("proxy_port", "ProxyPort"), 80);
  }

  public String getProxyUser() {
    return attr("proxy_user", "ProxyUser");
  }

  public String getProxyPassword() {
    return attr("proxy_password", "ProxyPassword");
  }

  /**
   * Upper-cased; BASIC when not given.
   */
  public String getProxyAuthScheme() {
    return StringUtils.defaultIfEmpty(attr("proxy_authscheme", "ProxyAuthScheme"), "BASIC").toUpperCase();
  }

  public String getProxyAuthToken() {
    return attr("proxy_authtoken");
  }

  public String getFirewallType() {
    return StringUtils.defaultIfEmpty(attr("firewall_type", "FirewallType"), "NONE").toUpperCase();
  }

  public String getFirewallServer() {
    return attr("firewall_server", "FirewallServer");
  }

  public int getFirewallPort() {
    return StringUtils.toInt(attr("firewall_port", "FirewallPort"), 0);
  }

  public String getFirewallUser() {
    return attr("firewall_user", "FirewallUser");
  }

  public String getFirewallPassword() {
    return attr("firewall_password", "FirewallPassword");
  }

  /**
   * The certificate to accept from the server: "*" any, a PEM certificate or the path of one, a
   * public key, or an MD5 or SHA-1 thumbprint; empty accepts those the platform trusts.
   */
  public String getSslServerCert() {
    return attr("sslcert", "SSLServerCert", "SSLCert");
  }

  public String getSslClientCert() {
    return attr("sslclientcert", "SSLClientCert");
  }

  public String getSslClientCertType() {
    return StringUtils.defaultIfEmpty(attr("sslclientcerttype", "SSLClientCertType"), "PFXFILE").toUpperCase();
  }

  public String getSslClientCertPassword() {
    return attr("sslclientcertpassword", "SSLClientCertPassword");
  }

  /**
   * The JDK's connection writes a body whenever one is set, so asking for output changes
   * nothing; kept for the callers that ask.
   */
  public void setDoOutput(boolean output) {
  }

  /**
   * The HTTP method of the request, the method input; "" leaves it to the body (POST with one,
   * else GET).
   */
  public String getMethod() {
    return attr("method");
  }

  public void setMethod(String value) throws RSBException {
    item.setAttr("method", value);
  }

  /**
   * The charset of the request's text; null or "" is UTF-8.
   */
  public void setEncoding(String value) throws RSBException {
    set(HttpConnectionProperties.CHARSET, value);
  }

  /**
   * The session throws on every HTTP error status, so true changes nothing; kept for the callers
   * that set it.
   */
  public void setThrowOnError(boolean value) {
  }

  /**
   * The session reads the body of an error answer (up to 1 KB) into its error, so true changes
   * nothing; kept for the callers that set it.
   */
  public void setReadErrorBody(boolean value) {
  }

  /**
   * Takes the attributes of a metadata item onto the request, replacing those it has of the
   * same names.
   */
  public void attach(RSBItem metadata) throws RSBException {
    StringUtils.copyAttributes(metadata, item, false);
  }

  /**
   * The session reads a response in chunks and keeps no buffer of a set size, so this changes
   * nothing; kept for the callers that set it.
   */
  public void setBufferSize(int size) {
  }

  /**
   * The paths of a JSON error body (errormessagepath, errorcodepath: a path or an array of
   * paths, the first found wins) whose values the session reports for an HTTP error.
   */
  public void setErrorPaths(java.util.Hashtable<String, Object> paths) throws RSBException {
    for (java.util.Map.Entry<String, Object> e : paths.entrySet()) {
      for (String path : e.getValue() instanceof String[] ? (String[]) e.getValue() : new String[] { String.valueOf(e.getValue()) }) {
        item.appendAttr(e.getKey(), path);
      }
    }
  }

  /**
   * The value at the first of the paths of the name (see setErrorPaths) found in a JSON body,
   * or null.
   */
  public String findErrorValue(String name, String body) {
    try {
      JsonReader reader = new JsonReader();
      reader.setInput(body);
      reader.parse();
      for (int i = 0; i < item.getAttrCount(name); i++) {
        if (reader.hasXPath(item.getAttr(name, i))) {
          reader.setXPath(item.getAttr(name, i));
          return reader.getText();
        }
      }
    } catch (RSBException ex) {
      // a body that is not JSON has no such value
    }
    return null;
  }

  /**
   * Whether the request authenticates with the item's auth scheme, user and password; false
   * sends none (the scheme reads NONE) until it is set again.
   */
  public void setAuthRequired(boolean required) throws RSBException {
    item.setAttr("authrequired", String.valueOf(required));
  }
}
