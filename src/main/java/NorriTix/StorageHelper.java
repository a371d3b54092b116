package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * What the FTP store does with its session: transfers into the response handler, listings as
 * entries of the store, and the settings of the connection applied to the session.
 */
public class StorageHelper {
  private StorageHelper() {
  }

  /** A session whose listener, resources and status texts the store handles. */
  public interface Session {
    void setDelegate(Object obj);

    void release();

    String describe(int statusCode);

    void setProxy(Proxy proxy);
  }

  /** A session over TLS: it asks about the server's certificate and can send its own. */
  public interface SecureSession {
    void verifyCertificate(byte[] encoded, String expiration, String serialNumber, String issuer, boolean[] chainInfo);

    void setSslClientCert(String store, String password, String type);
  }

  /** A session that reports its protocol. */
  public interface LoggingSession {
    void logMessage(int level, String msg);

    void setLogLevel(int level);
  }

  /** A session that reads into and writes from the streams it is given. */
  public interface StreamSession {
    void setOutputStream(OutputStream target);

    void setInputStream(InputStream source);
  }

  /**
   * Bytes written to it reach the handler as data, with their offset in the document.
   */
  static class HandlerStream extends OutputStream {
    private final StreamResponseHandler handler;
    private long offset;

    HandlerStream(StreamResponseHandler handler) {
      this.handler = handler;
    }

    @Override
    public void write(int b) throws IOException {
      write(new byte[] { (byte)b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      if (len > 0) {
        handler.onData(StreamResponseHandler.DATA_EVENT, offset, len, java.util.Arrays.copyOfRange(b, off, off + len));
        offset += len;
      }
    }
  }

  /**
   * The file of the entry is read into the handler.
   */
  public static void open(FtpClient session, StreamResponseHandler handler, ListingEntry record) throws RSBException {
    ((StreamSession)session).setOutputStream(new HandlerStream(handler));
    session.download(record.getPath());
  }

  /**
   * The files and folders in the folder, as entries of the connection's store whose paths are
   * the folder's path followed by their names.
   */
  public static ArrayList<ListingEntry> listEntries(FtpClient session, ConnectionConfig config, StreamResponseHandler handler, String remotePath) throws RSBException {
    String dir = StringUtils.defaultIfEmpty(remotePath, "");
    if (dir.length() > 0 && !dir.endsWith("/")) {
      dir += "/";
    }
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    for (FtpClient.RemoteEntry e : session.listDirectory(dir)) {
      ListingEntry entry = new ListingEntry(config.getConnectionType(), dir + e.name);
      entry.setDirectory(e.directory);
      list.add(entry);
    }
    return list;
  }

  /**
   * SSLClientCert (a PFX or JKS file) with its password and type is sent to the server.
   */
  public static void configureSecurity(SecureSession session, ConnectionConfig config) throws RSBException {
    String cert = config.getSetting("SSLClientCert");
    if (!StringUtils.isNullOrEmpty(cert)) {
      session.setSslClientCert(cert, config.getSetting("SSLClientCertPassword"), StringUtils.defaultIfEmpty(config.getSetting("SSLClientCertType"), "PFXFILE"));
    }
  }

  /**
   * A SOCKS FirewallType with a FirewallServer routes the session through that proxy.
   */
  public static void configureSession(Session session, ConnectionConfig config) throws RSBException {
    String type = StringUtils.defaultIfEmpty(config.getSetting("FirewallType"), "NONE").toUpperCase();
    String server = config.getSetting("FirewallServer");
    if (type.startsWith("SOCKS") && !StringUtils.isNullOrEmpty(server)) {
      session.setProxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(server, StringUtils.toInt(config.getSetting("FirewallPort"), 1080))));
    }
  }

  /**
   * With a Logfile, the session reports its protocol at the Verbosity level.
   */
  public static void configureLogging(LoggingSession session, ConnectionConfig config) throws RSBException {
    if (!StringUtils.isNullOrEmpty(config.getAttr("Logfile"))) {
      session.setLogLevel(StringUtils.toInt(config.getAttr("Verbosity"), 1));
    }
  }
}
