package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The SharePoint Online sign-in request (SharePointOnlineSignIn) as a builder: the user, password,
 * the site's URL, the token service (AuthUrl), proxy, firewall and SSL settings, and settings as
 * param("Name=value"); send signs in and param("SPOnlineCookie") is then the site's cookies. With
 * an SSODomain param the sign-in goes through the federation service of that domain's realm.
 */
public class HttpRequestBuilder {
  private static final String[] AUTH_SCHEMES = {"BASIC", "DIGEST", "PROPRIETARY", "NONE", "NTLM"};
  private static final String[] FIREWALL_TYPES = {"NONE", "TUNNEL", "SOCKS4", "SOCKS5"};
  private final RSBItem settings = ItemFactory.create();
  private final java.util.Map<String, String> params = new java.util.HashMap<String, String>();
  private String user = "";
  private String password = "";
  private String url = "";
  private String authUrl = "";

  /**
   * "Name=value" keeps a setting and returns ""; "Name" returns it ("" when not set). The
   * firewall settings (FirewallHost, FirewallPort, FirewallUser, FirewallPassword, FirewallType
   * 0-3) and AcceptAnyServerCert go to the HTTP settings.
   */
  public String param(String setting) throws RSBException {
    int at = setting.indexOf('=');
    if (at < 0) {
      String value = params.get(setting.trim().toLowerCase());
      return value == null ? "" : value;
    }
    String name = setting.substring(0, at).trim().toLowerCase();
    String value = setting.substring(at + 1);
    params.put(name, value);
    if (name.equals("firewallhost")) {
      settings.setAttr("firewall_server", value);
    } else if (name.startsWith("firewall") && !name.equals("firewalltype")) {
      settings.setAttr("firewall_" + name.substring(8), value);
    } else if (name.equals("firewalltype")) {
      settings.setAttr("firewall_type", FIREWALL_TYPES[Math.max(0, Math.min(3, StringUtils.toInt(value, 0)))]);
    } else if (name.equals("acceptanyservercert") && StringUtils.toBoolean(value, false)) {
      settings.setAttr("sslcert", "*");
    } else if (name.equals("useragent")) {
      settings.setAttr("useragent", value);
    }
    return "";
  }

  public void setUsername(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * The site (or its root) to sign in to.
   */
  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * How many redirects the requests follow: 0 follows none.
   */
  public void setRedirects(int count) throws RSBException {
    settings.setAttr(HttpConnectionProperties.FOLLOW_REDIRECTS, String.valueOf(count > 0));
  }

  /**
   * The security token service.
   */
  public void setAuthUrl(String url) {
    authUrl = url;
  }

  public void setProxyServer(String server) throws RSBException {
    settings.setAttr("proxy_server", server);
  }

  public void setProxyPort(int port) throws RSBException {
    settings.setAttr("proxy_port", String.valueOf(port));
  }

  public void setProxyUser(String user) throws RSBException {
    settings.setAttr("proxy_user", user);
  }

  public void setProxyPassword(String password) throws RSBException {
    settings.setAttr("proxy_password", password);
  }

  /**
   * The proxy's auth scheme: 0 basic, 1 digest, 2 proprietary, 3 none, 4 NTLM.
   */
  public void setAuthScheme(int scheme) throws RSBException {
    settings.setAttr("proxy_authscheme", AUTH_SCHEMES[Math.max(0, Math.min(4, scheme))]);
  }

  /**
   * 0 auto, 1 always, 2 never, 3 tunnel: kept as a setting; TLS follows the URL.
   */
  public void setProxySslType(int type) {
    params.put("proxyssltype", String.valueOf(type));
  }

  /**
   * The server certificate to accept.
   */
  public void setSslCert(String cert) throws RSBException {
    settings.setAttr("sslcert", cert);
  }

  /**
   * Signs in; the cookies become SPOnlineCookie, the token's expiry SPOnlineCookieExpires.
   */
  public void send() throws RSBException {
    String ssoDomain = param("SSODomain");
    String[] signedIn = SharePointOnlineSignIn.signIn(settings, url, user, password, authUrl, !ssoDomain.isEmpty(), ssoDomain);
    params.put("sponlinecookie", signedIn[0]);
    params.put("sponlinecookieexpires", signedIn[1]);
  }
}
