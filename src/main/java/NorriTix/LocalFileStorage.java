package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * The transport of local files: a file opened is read into the response handler in chunks. The
 * configuration has resolved the path already.
 */
public class LocalFileStorage implements Transport {
  private static final int CHUNK = 65536;
  private final StreamResponseHandler handler;
  private volatile boolean cancelled;

  public LocalFileStorage(ConnectionConfig config, StreamResponseHandler handler) {
    this.handler = handler;
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.LOCAL_FILE };
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    File file = new File(entry.getPath());
    if (!file.isFile()) {
      throw new RSBException("404", "The file '" + entry.getPath() + "' does not exist.");
    }
    byte[] buffer = new byte[CHUNK];
    try (InputStream in = Files.newInputStream(file.toPath())) {
      long offset = 0;
      int n;
      while (!cancelled && (n = in.read(buffer)) > 0) {
        byte[] chunk = n == buffer.length ? buffer.clone() : java.util.Arrays.copyOf(buffer, n);
        handler.onData(StreamResponseHandler.DATA_EVENT, offset, n, chunk);
        offset += n;
      }
    } catch (IOException ex) {
      throw new RSBException("500", "Could not read the file '" + entry.getPath() + "': " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * The files and folders in the folder.
   */
  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    File[] files = new File(entry.getPath()).listFiles();
    if (files == null) {
      throw new RSBException("404", "The folder '" + entry.getPath() + "' does not exist.");
    }
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    for (File f : files) {
      ListingEntry e = new ListingEntry(ProviderType.LOCAL_FILE, f.getPath());
      e.setDirectory(f.isDirectory());
      list.add(e);
    }
    return list;
  }

  @Override
  public void cancel() {
    cancelled = true;
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    return new File(entry.getPath()).exists();
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    try {
      Files.copy(new File(source.getPath()).toPath(), new File(destination.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ex) {
      throw new RSBException("500", "Could not copy '" + source.getPath() + "': " + StringUtils.describe(ex), ex);
    }
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    try {
      Files.move(new File(source.getPath()).toPath(), new File(destination.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ex) {
      throw new RSBException("500", "Could not move '" + source.getPath() + "': " + StringUtils.describe(ex), ex);
    }
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    try {
      Files.copy(inputStream, new File(destination.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ex) {
      throw new RSBException("500", "Could not write '" + destination.getPath() + "': " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * Files are closed as soon as they are read, so nothing stays open.
   */
  @Override
  public void release() {
  }

  @Override
  public void close() {
    release();
  }
}
