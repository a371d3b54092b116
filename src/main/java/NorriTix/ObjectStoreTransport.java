package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;

/**
 * An object store lists one level of a bucket per call, folders being key prefixes. With
 * IncludeSubdirectories this layer lists the folders found too, down to DirectoryRetrievalDepth
 * levels (-1 for all), unless the store lists every level itself (levels false).
 */
public class ObjectStoreTransport extends ForwardingTransport {
  private final ConnectionConfig config;
  private final boolean levels;

  public ObjectStoreTransport(Transport inner, ConnectionConfig config) {
    this(inner, config, true);
  }

  public ObjectStoreTransport(Transport inner, ConnectionConfig config, boolean levels) {
    super(inner);
    this.config = config;
    this.levels = levels;
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    ArrayList<ListingEntry> list = inner.readAll(entry);
    if (!levels || !StringUtils.toBoolean(config.getAttr("IncludeSubdirectories"), false)) {
      return list;
    }
    int depth = StringUtils.toInt(config.getAttr("DirectoryRetrievalDepth"), -1);
    ArrayList<ListingEntry> all = new ArrayList<ListingEntry>();
    collect(list, all, 1, depth);
    return all;
  }

  private void collect(ArrayList<ListingEntry> list, ArrayList<ListingEntry> all, int level, int depth) throws RSBException {
    for (ListingEntry e : list) {
      all.add(e);
      if (e.isDirectory() && (depth < 0 || level < depth)) {
        collect(inner.readAll(e), all, level + 1, depth);
      }
    }
  }
}
