package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Puts a remote store's back end behind the connection's listing settings: a folder's listing
 * keeps its folders and only the files whose extension IncludeFiles names (all files when it is
 * empty).
 */
public class TransportAdapter extends ForwardingTransport {
  private final ConnectionConfig config;

  public TransportAdapter(Transport inner, ConnectionConfig config) {
    super(inner);
    this.config = config;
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
}
