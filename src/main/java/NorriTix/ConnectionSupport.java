package NorriTix;

import rssbus.RSBException;

/**
 * Applies a connection's proxy, firewall, SSL and log settings to a store client.
 */
public class ConnectionSupport {
  /**
   * A client that is asked to accept the server's certificate.
   */
  public interface SslTarget {
    String config(String setting) throws RSBException;

    void onServerCertificate(byte[] cert, String serverHostname, String hash, String fingerprint, boolean[] accept);
  }

  /**
   * A client that connects through an HTTP proxy.
   */
  public interface ProxyTarget {
    void initProxy();

    void setProxyServer(String server) throws RSBException;

    void setProxyPort(int port) throws RSBException;

    void setProxyUser(String user) throws RSBException;

    void setProxyPassword(String password) throws RSBException;
  }

  /**
   * A client that connects through a tunnel or SOCKS firewall.
   */
  public interface FirewallTarget {
    void initFirewall();

    void setFirewallType(int type) throws RSBException;

    void setFirewallHost(String host) throws RSBException;

    void setFirewallPort(int port) throws RSBException;

    void setFirewallUser(String user) throws RSBException;

    void setFirewallPassword(String password) throws RSBException;
  }

  /**
   * A client whose log lines are reported.
   */
  public interface LogTarget {
    void onLog(int logLevel, String message, String application);
  }

  /**
   * ProxyServer, ProxyPort (80), ProxyUser and ProxyPassword; nothing when no server is named.
   */
  public static void configureProxy(ProxyTarget target, ConnectionConfig settings) throws RSBException {
    String server = settings.getAttr("ProxyServer");
    if (StringUtils.isNullOrEmpty(server)) {
      return;
    }
    target.initProxy();
    target.setProxyServer(server);
    target.setProxyPort(settings.getIntAttr("ProxyPort", 80));
    if (!StringUtils.isNullOrEmpty(settings.getAttr("ProxyUser"))) {
      target.setProxyUser(settings.getAttr("ProxyUser"));
    }
    if (!StringUtils.isNullOrEmpty(settings.getAttr("ProxyPassword"))) {
      target.setProxyPassword(settings.getAttr("ProxyPassword"));
    }
  }

  /**
   * FirewallType TUNNEL (1), SOCKS4 (2) or SOCKS5 (3) with FirewallServer, FirewallPort,
   * FirewallUser and FirewallPassword; nothing when no server is named.
   */
  public static void configureFirewall(FirewallTarget target, ConnectionConfig settings) throws RSBException {
    String server = settings.getAttr("FirewallServer");
    if (StringUtils.isNullOrEmpty(server)) {
      return;
    }
    String type = StringUtils.defaultIfEmpty(settings.getAttr("FirewallType"), "").toUpperCase();
    int code = type.equals("TUNNEL") ? 1 : type.equals("SOCKS4") ? 2 : type.equals("SOCKS5") ? 3 : 0;
    target.initFirewall();
    target.setFirewallType(code);
    target.setFirewallHost(server);
    target.setFirewallPort(settings.getIntAttr("FirewallPort", code == 1 ? 80 : 1080));
    if (!StringUtils.isNullOrEmpty(settings.getAttr("FirewallUser"))) {
      target.setFirewallUser(settings.getAttr("FirewallUser"));
    }
    if (!StringUtils.isNullOrEmpty(settings.getAttr("FirewallPassword"))) {
      target.setFirewallPassword(settings.getAttr("FirewallPassword"));
    }
  }

  /**
   * SSLServerCert "*" accepts any server certificate; another value is checked when the server
   * presents its certificate.
   */
  public static void configureSsl(SslTarget target, ConnectionConfig settings) throws RSBException {
    if ("*".equals(settings.getAttr("SSLServerCert"))) {
      target.config("AcceptAnyServerCert=true");
    }
  }

  /**
   * Verbosity becomes the client's log level.
   */
  public static void configureLog(LogTarget target, ConnectionConfig settings) throws RSBException {
    if (target instanceof SslTarget && !StringUtils.isNullOrEmpty(settings.getAttr("Verbosity"))) {
      ((SslTarget) target).config("LogLevel=" + settings.getAttr("Verbosity"));
    }
  }
}
