package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import rssbus.RSBException;

/**
 * Stands in for the outside FTP/FTPS client component the storage code was written against. It
 * hands the work on to Apache Commons Net (FTPClient, FTPSClient): it connects and logs on at the
 * first transfer, checks the server's TLS certificate through verifyCertificate and reports the
 * protocol through logMessage. SSL start modes: 0 automatic (implicit on port 990, explicit
 * otherwise), 1 implicit, 2 explicit, 3 none. A download's data connection, once Commons Net has
 * opened it, is moved by the fragment's own data handler, LocalFileHandler, which tells this client
 * of the transfer through the members below download.
 */
public class FtpClient extends RemoteFileClient {
  private int sslStartMode = 3;
  private int transferMode = 0;
  private String clientCert;
  private String clientCertPassword;
  private String clientCertType;
  private Proxy proxy;
  private Object delegate;
  private OutputStream outputStream;
  private InputStream inputStream;
  private FTPClient ftp;
  /** The local address data connections are made from; none lets the system choose. */
  String localHost;
  /** The last bytes the data connection decoded as text. */
  byte[] lastData;
  private boolean transferring;
  private RSBException transferError;

  public FtpClient() {
    super(21);
  }

  /** 0 default (binary here), 1 ASCII, 2 binary. */
  public void setTransferMode(int mode) {
    this.transferMode = mode;
  }

  public void setSslStartMode(int mode) {
    this.sslStartMode = mode;
  }

  /**
   * The SSLMode setting by name: NONE, IMPLICIT, EXPLICIT; AUTOMATIC keeps the start mode.
   */
  public void setSslMode(String mode) {
    String m = mode.toUpperCase();
    if (m.equals("NONE")) {
      sslStartMode = 3;
    } else if (m.equals("IMPLICIT")) {
      sslStartMode = 1;
    } else if (m.equals("EXPLICIT")) {
      sslStartMode = 2;
    }
  }

  /** A PFX/PKCS12 or JKS file sent as the client's TLS certificate. */
  public void setSslClientCert(String store, String password, String type) {
    this.clientCert = store;
    this.clientCertPassword = password;
    this.clientCertType = type;
  }

  public void setProxy(Proxy proxy) {
    this.proxy = proxy;
  }

  public void setDelegate(Object delegate) {
    this.delegate = delegate;
  }

  public void setOutputStream(OutputStream target) {
    this.outputStream = target;
  }

  public void setInputStream(InputStream source) {
    this.inputStream = source;
  }

  /**
   * Called with each server certificate; chainInfo[0] says whether the platform trusts it and is
   * left true to accept it.
   */
  public void verifyCertificate(byte[] encoded, String expiration, String serialNumber, String issuer, boolean[] chainInfo) {
  }

  public void logMessage(int level, String msg) {
  }

  private FTPClient connect() throws RSBException {
    if (ftp != null && ftp.isConnected()) {
      return ftp;
    }
    try {
      FTPClient c;
      boolean implicit = sslStartMode == 1 || (sslStartMode == 0 && port == 990);
      if (sslStartMode == 3) {
        c = new PlainClient();
      } else {
        FTPSClient s = new SecureClient(implicit);
        s.setTrustManager(trustManager());
        if (!StringUtils.isNullOrEmpty(clientCert)) {
          KeyStore store = KeyStore.getInstance(clientCertType != null && clientCertType.toUpperCase().startsWith("JKS") ? "JKS" : "PKCS12");
          char[] pw = StringUtils.defaultIfEmpty(clientCertPassword, "").toCharArray();
          try (InputStream in = new java.io.FileInputStream(clientCert)) {
            store.load(in, pw);
          }
          KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
          kmf.init(store, pw);
          s.setKeyManager(kmf.getKeyManagers()[0]);
        }
        c = s;
      }
      if (proxy != null) {
        c.setProxy(proxy);
      }
      if (logLevel > 0) {
        c.addProtocolCommandListener(new PrintCommandListener(new java.io.PrintWriter(new java.io.Writer() {
          private final StringBuilder line = new StringBuilder();
          public void write(char[] b, int off, int len) {
            line.append(b, off, len);
          }
          public void flush() {
            if (line.length() > 0) {
              logMessage(2, line.toString().trim());
              line.setLength(0);
            }
          }
          public void close() {
            flush();
          }
        }, true), true));
      }
      c.setConnectTimeout(timeout * 1000);
      c.setDefaultTimeout(timeout * 1000);
      c.connect(host, port);
      if (!FTPReply.isPositiveCompletion(c.getReplyCode())) {
        throw new IOException("The server refused the connection: " + c.getReplyString());
      }
      if (c instanceof FTPSClient) {
        ((FTPSClient)c).execPBSZ(0);
        ((FTPSClient)c).execPROT("P");
      }
      if (!c.login(StringUtils.defaultIfEmpty(user, "anonymous"), StringUtils.defaultIfEmpty(password, ""))) {
        String reply = c.getReplyString();
        c.disconnect();
        throw new IOException("Logon failed: " + reply);
      }
      c.setSoTimeout(timeout * 1000);
      c.setDataTimeout(java.time.Duration.ofSeconds(timeout));
      c.enterLocalPassiveMode();
      c.setFileType(transferMode == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
      ftp = c;
      return c;
    } catch (IOException | java.security.GeneralSecurityException ex) {
      throw new RSBException("500", "FTP: " + StringUtils.describe(ex), ex);
    }
  }

  private X509TrustManager trustManager() throws java.security.GeneralSecurityException {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore)null);
    final X509TrustManager platform = (X509TrustManager)tmf.getTrustManagers()[0];
    return new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        boolean[] accepted = new boolean[1];
        try {
          platform.checkServerTrusted(chain, authType);
          accepted[0] = true;
        } catch (CertificateException ex) {
          // verifyCertificate may still accept it
        }
        X509Certificate cert = chain[0];
        verifyCertificate(cert.getEncoded(), cert.getNotAfter().toString(), cert.getSerialNumber().toString(16),
            cert.getIssuerX500Principal().getName(), accepted);
        if (!accepted[0]) {
          throw new CertificateException("The server certificate (" + cert.getSubjectX500Principal().getName() + ") was not accepted.");
        }
      }

      public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
      }
    };
  }

  private static String abs(String path) {
    return StringUtils.isNullOrEmpty(path) ? "/" : path.startsWith("/") ? path : "/" + path;
  }

  /** Sends the file to the output stream, through a LocalFileHandler on RETR's data connection. */
  public void download(String path) throws RSBException {
    FTPClient c = connect();
    try {
      Socket data = ((DataOpener)c).openData("RETR", abs(path));
      if (data == null) {
        throw new RSBException("550", "The file '" + abs(path) + "' could not be read: " + c.getReplyString().trim());
      }
      LocalFileHandler handler = new LocalFileHandler(this, this);
      handler.setOutputStream(outputStream);
      handler.setState(3);
      synchronized (this) {
        transferring = true;
        transferError = null;
        handler.accept(data);
        while (transferring) {
          wait();
        }
      }
      handler.dispose(true);
      if (!c.completePendingCommand() && transferError == null) {
        throw new RSBException("550", "The file '" + abs(path) + "' could not be read: " + c.getReplyString().trim());
      }
    } catch (IOException ex) {
      throw new RSBException("500", "FTP: " + StringUtils.describe(ex), ex);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new RSBException("500", "FTP: the transfer was interrupted.");
    }
    if (transferError != null) {
      throw transferError;
    }
  }

  // What LocalFileHandler asks of the client it moves data for, and tells it.

  String getHost() {
    return host;
  }

  boolean isSecure() {
    return sslStartMode != 3;
  }

  String getCertStore() {
    return clientCert;
  }

  int getCertStoreType() {
    return StringUtils.parseCertStoreType(clientCertType);
  }

  String getCertSubject() {
    return "*";
  }

  String getLocalHost() {
    return localHost;
  }

  /** The server's address, as the control connection reaches it. */
  String getServerAddress() {
    return ftp == null ? "" : ftp.getRemoteAddress().getHostAddress();
  }

  String getServerHost() {
    return host;
  }

  /** The text of listings, in the client's Codepage setting (UTF-8 by default). */
  TextCodec getCodec() {
    return new TextCodec(StringUtils.defaultIfEmpty(settings.get("codepage"), "UTF-8"));
  }

  /** Decodes the bytes of a listing. */
  static class TextCodec {
    private final String charset;

    TextCodec(String charset) {
      this.charset = charset;
    }

    String decode(byte[] data) {
      return ByteUtils.newString(data, charset);
    }
  }

  /** A line of a listing (LIST and NLST are read through Commons Net here, so it is only logged). */
  void fireLine(String line, int reason) {
    logMessage(3, line);
  }

  void fireTransfer(int direction, long bytesTransferred, byte[] text) {
    if (logLevel > 2) {
      logMessage(3, (direction == 0 ? "Sent " : "Received ") + bytesTransferred + " bytes");
    }
  }

  void startTransfer(int direction) {
    logMessage(2, direction == 0 ? "Sending the data" : "Receiving the data");
  }

  synchronized void endTransfer(int direction) {
    transferring = false;
    notifyAll();
  }

  /** While a binary transfer waits for more data: the control connection stays as it is. */
  void keepAlive() {
  }

  synchronized void onException(Exception ex) {
    if (transferError == null) {
      transferError = new RSBException("500", "FTP: " + StringUtils.describe(ex), ex);
    }
  }

  synchronized void onError(int code, String message) {
    if (transferError == null) {
      transferError = new RSBException(String.valueOf(code), "FTP: " + message);
    }
  }

  void onProgress(int percent) {
  }

  void onLog(String message) {
    logMessage(2, message);
  }

  /** A client whose data connection is opened for a command and handed out. */
  private interface DataOpener {
    Socket openData(String command, String arg) throws IOException;
  }

  private static class PlainClient extends FTPClient implements DataOpener {
    public Socket openData(String command, String arg) throws IOException {
      return _openDataConnection_(command, arg);
    }
  }

  private static class SecureClient extends FTPSClient implements DataOpener {
    SecureClient(boolean implicit) {
      super(implicit);
    }

    public Socket openData(String command, String arg) throws IOException {
      return _openDataConnection_(command, arg);
    }
  }

  /** Stores the input stream as the file. */
  public void upload(String path) throws RSBException {
    FTPClient c = connect();
    try {
      if (!c.storeFile(abs(path), inputStream)) {
        throw new RSBException("550", "The file '" + abs(path) + "' could not be written: " + c.getReplyString().trim());
      }
    } catch (IOException ex) {
      throw new RSBException("500", "FTP: " + StringUtils.describe(ex), ex);
    }
  }

  /** The files and folders in the folder; a missing folder fails with "directory not found". */
  public ArrayList<RemoteEntry> listDirectory(String path) throws RSBException {
    FTPClient c = connect();
    try {
      checkDirectory(path);
      ArrayList<RemoteEntry> list = new ArrayList<RemoteEntry>();
      for (FTPFile f : c.listFiles(abs(path))) {
        if (f == null || f.getName().equals(".") || f.getName().equals("..")) {
          continue;
        }
        String name = f.getName();
        list.add(new RemoteEntry(name.substring(name.lastIndexOf('/') + 1), f.isDirectory(), f.getSize()));
      }
      return list;
    } catch (IOException ex) {
      throw new RSBException("500", "FTP: " + StringUtils.describe(ex), ex);
    }
  }

  /** Fails unless the path is a file. */
  public void checkFile(String path) throws RSBException {
    FTPClient c = connect();
    try {
      String reply = c.getModificationTime(abs(path));
      if (reply == null) {
        throw new RSBException("550", "The file '" + abs(path) + "' was not found.");
      }
    } catch (IOException ex) {
      throw new RSBException("500", "FTP: " + StringUtils.describe(ex), ex);
    }
  }

  /** Fails with "directory not found" unless the path is a folder. */
  public void checkDirectory(String path) throws RSBException {
    FTPClient c = connect();
    try {
      String here = c.printWorkingDirectory();
      if (!c.changeWorkingDirectory(abs(path))) {
        throw new RSBException("550", "The directory not found: " + abs(path));
      }
      c.changeWorkingDirectory(here);
    } catch (IOException ex) {
      throw new RSBException("500", "FTP: " + StringUtils.describe(ex), ex);
    }
  }

  /** Logs off and closes the connection. */
  public void disconnect() {
    if (ftp != null && ftp.isConnected()) {
      try {
        ftp.logout();
      } catch (IOException ex) {
        // the connection goes in any case
      }
    }
    releaseResources();
  }

  /** Stops a transfer under way by closing the connection. */
  public void interrupt() {
    releaseResources();
  }

  public void releaseResources() {
    if (ftp != null) {
      try {
        ftp.disconnect();
      } catch (IOException ex) {
        // already closed
      }
      ftp = null;
    }
  }
}
