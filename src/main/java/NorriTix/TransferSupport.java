package NorriTix;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * What the SFTP store does with its connection: transfers into the response handler, listings as
 * entries of the store, and the settings of the connection applied to it. Paths of the store are
 * taken from the root of the server.
 */
public class TransferSupport {
  private TransferSupport() {
  }

  /** A connection that reads into and writes from the streams it is given. */
  public interface StreamTarget {
    void setDownloadStream(OutputStream file);

    void setUploadStream(InputStream file);
  }

  /** A connection that reports its protocol. */
  public interface LogTarget {
    void fireLog(int level, String m, String sub);

    void setLogLevel(int level);
  }

  /** A connection that logs on with a private key. */
  public interface KeyTarget {
    void applySshKey(Object sshPrivateKey);
  }

  private static String absolute(String path) {
    path = StringUtils.defaultIfEmpty(path, "");
    return path.startsWith("/") ? path : "/" + path;
  }

  /**
   * The file of the entry is read into the handler.
   */
  public static void download(SftpClient connection, StreamResponseHandler handler, ListingEntry reference) throws RSBException {
    ((StreamTarget)connection).setDownloadStream(new StorageHelper.HandlerStream(handler));
    connection.setRemoteFile(absolute(reference.getPath()));
    connection.download();
  }

  /**
   * The files and folders in the folder, as entries of the connection's store whose paths are
   * the folder's path followed by their names.
   */
  public static ArrayList<ListingEntry> listDirectory(SftpClient connection, ConnectionConfig config, StreamResponseHandler handler, String path) throws RSBException {
    String dir = StringUtils.defaultIfEmpty(path, "");
    if (dir.length() > 0 && !dir.endsWith("/")) {
      dir += "/";
    }
    connection.setRemotePath(absolute(dir));
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    for (SftpClient.RemoteEntry e : connection.listDirectory()) {
      ListingEntry entry = new ListingEntry(config.getConnectionType(), dir + e.name);
      entry.setDirectory(e.directory);
      list.add(entry);
    }
    return list;
  }

  /**
   * With a Logfile, the connection reports its protocol at the Verbosity level.
   */
  public static void applyLogSettings(LogTarget target, ConnectionConfig config) throws RSBException {
    if (!StringUtils.isNullOrEmpty(config.getAttr("Logfile"))) {
      target.setLogLevel(StringUtils.toInt(config.getAttr("Verbosity"), 1));
    }
  }

  /**
   * Streams belong to one transfer: none is left from an earlier one.
   */
  public static void applyStreamSettings(StreamTarget target, ConnectionConfig config) {
    target.setDownloadStream(null);
    target.setUploadStream(null);
  }
}
