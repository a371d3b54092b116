package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Puts a remote store's back end behind the connection's listing settings: a folder's listing
 * keeps its folders and only the files whose extension IncludeFiles names (all files when it is
 * empty).
 */
public class TransportAdapter implements Transport {
  private final Transport inner;
  private final ConnectionConfig config;

  public TransportAdapter(Transport inner, ConnectionConfig config) {
    this.inner = inner;
    this.config = config;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    inner.open(entry);
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    ArrayList<ListingEntry> all = inner.readAll(entry);
    String include = config.getAttr("IncludeFiles");
    if (StringUtils.isNullOrEmpty(include)) {
      return all;
    }
    String[] types = StringUtils.split(include.toLowerCase(), true, ",");
    ArrayList<ListingEntry> kept = new ArrayList<ListingEntry>();
    for (ListingEntry e : all) {
      String name = e.getName().toLowerCase();
      boolean match = e.isDirectory();
      for (int i = 0; !match && i < types.length; i++) {
        String t = types[i].trim();
        match = t.equals("*") || name.endsWith(t.startsWith(".") ? t : "." + t);
      }
      if (match) {
        kept.add(e);
      }
    }
    return kept;
  }

  @Override
  public void cancel() {
    inner.cancel();
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    return inner.isAvailable(entry);
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    inner.copy(source, destination);
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    inner.move(source, destination);
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    inner.upload(destination, inputStream);
  }

  @Override
  public void release() {
    inner.release();
  }

  @Override
  public void close() {
    release();
  }
}
