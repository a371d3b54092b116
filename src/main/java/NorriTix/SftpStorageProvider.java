/*
 * Read-only SFTP storage. The constructor configures one SftpConnection from the connection
 * settings: host, port, path, user, authentication, timeout and logging. open downloads through
 * TransferSupport into the stream handler, readAll lists a directory, and upload, copy and move
 * always throw. cancel and release shut down the handler before the connection. The inner
 * connection class writes log entries to the configured log file and checks server host keys.
 */
package NorriTix;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import rssbus.RSBException;

class SftpStorageProvider implements Transport {

  private final SftpConnection connection;
  private final ConnectionConfig config;
  private final StreamResponseHandler handler;

  SftpStorageProvider(ConnectionConfig config, StreamResponseHandler handler) throws RSBException {
    this.config = config;
    this.handler = handler;
    connection = new SftpConnection(config);
    connection.setRemoteHost(config.getPropertyOr("host", ""));
    // A non-numeric port makes Integer.parseInt throw NumberFormatException; an unset port gives
    // 22.
    connection.setRemotePort(Integer.parseInt(config.getPropertyOr("port", "22")));
    connection.setRemotePath(config.getPropertyOr("remotepath", null));
    // The remote file is set only when one is configured.
    if (config.getPropertyOr("remotefile", null) != null) {
      connection.setRemoteFile(config.getPropertyOr("remotefile", null));
    }
    // An empty or unset user becomes "anonymous".
    connection.setUser(StringUtils.defaultIfEmpty(config.getSetting("user"), "anonymous"));
    String auth_type = config.getSetting("SSHAuthMode");
    // Mode "None" sets no credentials. "Public_Key" loads a client certificate only when
    // SSHClientCert is set, and any other mode value uses the password, which defaults to
    // "anonymous".
    if (!StringUtils.equalsIgnoreCase(auth_type, "None")) {
      if (StringUtils.equalsIgnoreCase(auth_type, "Public_Key")) {
        if (!StringUtils.isNullOrEmpty(config.getSetting("SSHClientCert"))) {
          int cert_type = StringUtils.parseCertStoreType(config.getSetting("SSHClientCertType"));
          // -1 means the certificate store type was not recognized.
          if (cert_type == -1) {
            throw new RSBException("500", "The SSHClientCertType value '" + config.getSetting("SSHClientCertType") + "' is invalid.");
          }
          String cert = config.getSetting("SSHClientCert");
          String pw = StringUtils.defaultIfEmpty(config.getSetting("SSHClientCertPassword"), "");
          connection.setSshCert(cert_type, cert, pw, "*");
        }
      } else {
        connection.setPassword(StringUtils.defaultIfEmpty(config.getSetting("password"), "anonymous"));
      }
    }
    // The timeout defaults to 60 when the Timeout setting is missing or not an integer.
    connection.setTimeout(StringUtils.toInt(config.getSetting("Timeout"), 60));
    connection.config("IgnoreEntries=.,..");
    connection.config("FileTimeFormat=yyyy-MM-dd'T'HH:mm:ssZ");
    connection.config("LogSFTPFileData=true");
    connection.config("MaskSensitive=true");
    // These casts hold because SftpConnection implements both interfaces.
    TransferSupport.applyLogSettings((TransferSupport.LogTarget) connection, config);
    TransferSupport.applyStreamSettings((TransferSupport.StreamTarget) connection, config);
  }

  @Override
  public void open(ListingEntry reference) throws RSBException {
    TransferSupport.download(connection, handler, reference);
  }

  @Override
  public void upload(ListingEntry reference, InputStream fromStream) throws RSBException {
    throw new ConnectorException("The 'UPLOAD' operation is not supported for this storage.");
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry parentRef) throws RSBException {
    ArrayList<ListingEntry> dir = new ArrayList<ListingEntry>();
    try {
      dir = TransferSupport.listDirectory(connection, config, handler, parentRef.getPath());
    } catch (Exception ex) {
      // A missing directory gives an empty list; any other listing failure is wrapped and
      // rethrown.
      if (!StringUtils.describe(ex).contains("path does not exist")) {
        throw new ConnectorException(ex);
      }
    }
    return dir;
  }


  @Override
  public void cancel() {
    // The handler is aborted before the transfer is interrupted.
    if (handler != null) {
      handler.abort();
    }
    connection.interrupt();
  }

  @Override
  public void copy(ListingEntry src, ListingEntry to) throws RSBException {
    throw new ConnectorException("The 'COPY' operation is not supported for this storage.");
  }

  @Override
  public void move(ListingEntry src, ListingEntry to) throws RSBException {
    throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    try {
      String entryPath = entry.getPath();
      // A relative path gets a leading slash, e.g. "data/in" becomes "/data/in"; an empty path is
      // left as is.
      if (!(StringUtils.isNullOrEmpty(entryPath)) && !(entryPath.startsWith("/"))) {
        entryPath = "/" + entryPath;
      }
      // An entry counts as available when the connection can change into its path. Failure is
      // logged and reported as false rather than thrown.
      connection.changeRemotePath(entryPath);
      return true;
    } catch (Exception ex) {
      ConnectionStrings.logException(config.getConnectionInfo(), ex);
      return false;
    }
  }

  @Override
  public void release() {
    // The handler is completed before logging off.
    if (handler != null) {
      handler.complete();
    }
    connection.logoff();
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[]{ ProviderType.SFTP, };
  }

  class SftpConnection extends SftpClient implements TransferSupport.StreamTarget, TransferSupport.LogTarget, TransferSupport.KeyTarget
  {
    private final String logFile;
    private final String sslCert;

    public SftpConnection(ConnectionConfig config) throws RSBException {
      // The log file and the expected server certificate are read once, when the connection is
      // built.
      this.logFile = config.getAttr("Logfile");
      this.sslCert = config.getAttr("SSLServerCert");
    }

    @Override
    public void applySshKey(Object sshPrivateKey) {
      super.setSshKey((SshCertificate)sshPrivateKey);
    }

    @Override
    public void setDownloadStream(OutputStream file) {
      super.setDownloadStream(file);
    }

    @Override
    public void setUploadStream(InputStream file) {
      super.setUploadStream(file);
    }

    @Override
    public void fireLog(int level, String m, String sub){
      // Writes through the enclosing provider's settings, and only when a log file is configured;
      // the sub argument is not used.
      if (!(StringUtils.isNullOrEmpty(logFile))) {
        LogWriter.writeEntry(config, new ArrayList<String>(), logFile, level, "SFTP", m);
      }
    }

    // A server host key is accepted when SSLServerCert is "*" or the key's SHA-256 fingerprint
    // (base64), as an FTPS server's certificate is.
    @Override
    public void fireSshServerAuthentication(byte[] fingerprint, String keyAlg, String algName, String algVersion, String versionText, String issuer, boolean[] accept) {
      try {
        accept[0] = CryptoHelper.checkCertificate(sslCert, logFile, fingerprint, false);
      } catch (RSBException ex) {
        // A certificate check that throws rejects the host key.
        accept[0] = false;
      }
    }
  }

}
