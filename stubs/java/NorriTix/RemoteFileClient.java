package NorriTix;

import java.util.Hashtable;

/**
 * What the FTP and SFTP client stand-ins share: the server, the logon, the timeout, the log level
 * and the NAME=VALUE settings, and the entries a listing returns.
 */
public abstract class RemoteFileClient {
  protected String host = "";
  protected int port;
  protected String user;
  protected String password;
  protected int timeout = 60;
  protected int logLevel = 0;
  protected final Hashtable<String, String> settings = new Hashtable<String, String>();

  /** A file or folder of a listing. */
  public static class RemoteEntry {
    public final String name;
    public final boolean directory;
    public final long size;

    RemoteEntry(String name, boolean directory, long size) {
      this.name = name;
      this.directory = directory;
      this.size = size;
    }
  }

  protected RemoteFileClient(int port) {
    this.port = port;
  }

  public void setRemoteHost(String host) {
    this.host = host;
  }

  public void setRemotePort(int port) {
    this.port = port;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /** Seconds. */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /** 0 logs nothing; from 1 on, the protocol goes to the client's log (logMessage, fireLog). */
  public void setLogLevel(int level) {
    this.logLevel = level;
  }

  /** A NAME=VALUE setting; a NAME alone reads it. */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      return settings.get(setting.toLowerCase());
    }
    settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1));
    return null;
  }
}
