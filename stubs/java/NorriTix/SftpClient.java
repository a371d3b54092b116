package NorriTix;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Vector;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import rssbus.RSBException;

/**
 * Stands in for the outside SFTP client component the storage code was written against. It hands
 * the work on to JSch: it logs on at the first call with the password or the key set by
 * setSshCert/setSshKey, asks fireSshServerAuthentication about the server's host key and reports
 * the protocol through fireLog. RemoteFile is taken from RemotePath unless it is absolute.
 */
public class SftpClient extends RemoteFileClient {
  private String remotePath;
  private String remoteFile;
  private SshCertificate key;
  private OutputStream downloadStream;
  private InputStream uploadStream;
  private Session session;
  private ChannelSftp channel;

  /** The settings' IgnoreEntries names the entries a listing leaves out. */
  public SftpClient() {
    super(22);
  }

  public void setRemotePath(String path) {
    this.remotePath = path;
  }

  public void setRemoteFile(String file) {
    this.remoteFile = file;
  }

  /** The private key to log on with, from a store of the given type. */
  public void setSshCert(int storeType, String store, String password, String subject) {
    setSshKey(new SshCertificate(storeType, store, password, subject));
  }

  public void setSshKey(SshCertificate key) {
    this.key = key;
  }

  public void setDownloadStream(OutputStream stream) {
    this.downloadStream = stream;
  }

  public void setUploadStream(InputStream stream) {
    this.uploadStream = stream;
  }

  public void fireLog(int level, String message, String logType) {
  }

  /** accept[0] left true takes the server's host key. */
  public void fireSshServerAuthentication(byte[] fingerprint, String keyAlg, String algName, String algVersion, String versionText, String issuer, boolean[] accept) {
  }

  private ChannelSftp connect() throws RSBException {
    if (channel != null && channel.isConnected()) {
      return channel;
    }
    try {
      JSch jsch = new JSch();
      if (key != null) {
        key.addTo(jsch);
      }
      Session s = jsch.getSession(StringUtils.defaultIfEmpty(user, "anonymous"), host, port);
      if (password != null) {
        s.setPassword(password);
      }
      s.setConfig("StrictHostKeyChecking", "yes");
      s.setConfig("PreferredAuthentications", key != null ? "publickey" : "password,keyboard-interactive");
      s.setHostKeyRepository(new HostKeys());
      s.setLogger(new com.jcraft.jsch.Logger() {
        public boolean isEnabled(int level) {
          return logLevel > 0 && (logLevel >= 3 || level >= INFO);
        }

        public void log(int level, String message) {
          fireLog(level, message, "SSH");
        }
      });
      s.setTimeout(timeout * 1000);
      s.connect(timeout * 1000);
      ChannelSftp c = (ChannelSftp)s.openChannel("sftp");
      c.connect(timeout * 1000);
      session = s;
      channel = c;
      return c;
    } catch (Exception ex) {
      throw new RSBException("500", "SFTP: " + StringUtils.describe(ex), ex);
    }
  }

  /** Host keys are taken when fireSshServerAuthentication accepts them. */
  private class HostKeys implements HostKeyRepository {
    public int check(String host, byte[] key) {
      boolean[] accept = new boolean[1];
      try {
        HostKey hk = new HostKey(host, key);
        byte[] fingerprint = MessageDigest.getInstance("SHA-256").digest(key);
        fireSshServerAuthentication(fingerprint, hk.getType(), hk.getType(), "", "", host, accept);
      } catch (Exception ex) {
        return NOT_INCLUDED;
      }
      return accept[0] ? OK : NOT_INCLUDED;
    }

    public void add(HostKey hostkey, UserInfo ui) {
    }

    public void remove(String host, String type) {
    }

    public void remove(String host, String type, byte[] key) {
    }

    public String getKnownHostsRepositoryID() {
      return "fireSshServerAuthentication";
    }

    public HostKey[] getHostKey() {
      return new HostKey[0];
    }

    public HostKey[] getHostKey(String host, String type) {
      return new HostKey[0];
    }
  }

  private String resolve(String path) {
    if (path == null) {
      path = "";
    }
    if (path.startsWith("/")) {
      return path;
    }
    String dir = StringUtils.defaultIfEmpty(remotePath, "/");
    return (dir.endsWith("/") ? dir : dir + "/") + path;
  }

  /** Sends RemoteFile to the download stream. */
  public void download() throws RSBException {
    ChannelSftp c = connect();
    try {
      c.get(resolve(remoteFile), downloadStream);
    } catch (Exception ex) {
      throw new RSBException("500", "SFTP: " + StringUtils.describe(ex) + " (" + resolve(remoteFile) + ")", ex);
    }
  }

  /** Stores the upload stream as RemoteFile. */
  public void upload() throws RSBException {
    ChannelSftp c = connect();
    try {
      c.put(uploadStream, resolve(remoteFile));
    } catch (Exception ex) {
      throw new RSBException("500", "SFTP: " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * The files and folders in RemotePath; a missing folder fails with "path does not exist".
   */
  public ArrayList<RemoteEntry> listDirectory() throws RSBException {
    ChannelSftp c = connect();
    String dir = resolve("");
    Vector<ChannelSftp.LsEntry> entries;
    try {
      entries = c.ls(dir);
    } catch (Exception ex) {
      throw new RSBException("500", "SFTP: the path does not exist: " + dir + " (" + StringUtils.describe(ex) + ")", ex);
    }
    String ignore = "," + StringUtils.defaultIfEmpty(settings.get("ignoreentries"), "") + ",";
    ArrayList<RemoteEntry> list = new ArrayList<RemoteEntry>();
    for (ChannelSftp.LsEntry e : entries) {
      if (!ignore.contains("," + e.getFilename() + ",")) {
        list.add(new RemoteEntry(e.getFilename(), e.getAttrs().isDir(), e.getAttrs().getSize()));
      }
    }
    return list;
  }

  /** Makes the path RemotePath; fails when it is no folder. */
  public void changeRemotePath(String path) throws RSBException {
    ChannelSftp c = connect();
    try {
      c.cd(resolve(path));
      remotePath = c.pwd();
    } catch (Exception ex) {
      throw new RSBException("500", "SFTP: " + StringUtils.describe(ex), ex);
    }
  }

  /** Closes the channel and the session. */
  public void logoff() {
    if (channel != null) {
      channel.disconnect();
      channel = null;
    }
    if (session != null) {
      session.disconnect();
      session = null;
    }
  }

  /** Stops a transfer under way by closing the connection. */
  public void interrupt() {
    logoff();
  }
}
