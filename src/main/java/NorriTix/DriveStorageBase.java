package NorriTix;

import rssbus.RSBException;

/**
 * What the drive transports (Box, Dropbox, OneDrive) share: the connection's settings, the
 * response handler a download fills, and the download under way, which cancel aborts.
 */
public abstract class DriveStorageBase implements Transport {
  protected final ConnectionConfig config;
  protected final StreamResponseHandler handler;
  private DriveRequest current;

  protected DriveStorageBase(ConnectionConfig config, StreamResponseHandler handler) {
    this.config = config;
    this.handler = handler;
  }

  /**
   * Sends the request's method and hands the file's bytes to the handler.
   */
  protected void download(DriveRequest request, String method) throws RSBException {
    current = request;
    current.download(method, handler);
  }

  @Override
  public void cancel() {
    if (current != null) {
      current.abort();
    }
  }

  @Override
  public void release() {
    if (handler != null) {
      handler.complete();
    }
  }

  /**
   * The path with forward slashes and no leading or trailing slash ("" for none).
   */
  static String trim(String path) {
    path = path == null ? "" : path.replace('\\', '/');
    while (path.startsWith("/")) {
      path = path.substring(1);
    }
    while (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    return path;
  }
}
