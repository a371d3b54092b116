package NorriTix;

import rssbus.RSBException;

/**
 * The settings of an object-store client that ConnectionUtils fills from an item: credentials,
 * proxy and firewall, SSL, the service and its region. config takes "name=value" and returns the
 * value of a name given alone.
 */
public interface StorageClient {
  String config(String setting) throws RSBException;

  void setAccessKey(String accessKey) throws RSBException;

  void setSecretKey(String secretKey) throws RSBException;

  void initFirewall();

  void setFirewallType(int type) throws RSBException;

  int getFirewallType();

  void setFirewallHost(String host) throws RSBException;

  void setFirewallPort(int port) throws RSBException;

  void setFirewallUser(String user) throws RSBException;

  void setFirewallPassword(String password) throws RSBException;

  void initProxy();

  void setProxyServer(String server) throws RSBException;

  void setProxyPort(int port) throws RSBException;

  void setProxyUser(String user) throws RSBException;

  void setProxyPassword(String password) throws RSBException;

  void setProxySSLType(int type) throws RSBException;

  void setUseVirtualHosting(boolean value) throws RSBException;

  void setSSLCertFile(String file) throws RSBException;

  void setSSLCertData(byte[] data) throws RSBException;

  void setLocalHost(String host) throws RSBException;

  void setServiceProvider(int provider) throws RSBException;

  void setRegion(String region) throws RSBException;

  void setUseSSL(boolean value) throws RSBException;

  void setFollowRedirects(int value) throws RSBException;

  void setAccessPolicy(int policy) throws RSBException;
}
