package NorriTix;

import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Creates the configuration of each driver connection and keeps, per connection string, the
 * properties it was last created with.
 */
public class ConnectionManager {
  private static final ConnectionManager instance = new ConnectionManager();

  private final Hashtable<String, Hashtable> cached = new Hashtable<String, Hashtable>();

  public static ConnectionManager getInstance() {
    return instance;
  }

  /**
   * The properties last used for this connection string, or null when there are none.
   */
  public Hashtable getCached(String connectionString) {
    return cached.get(connectionString);
  }

  /**
   * Builds the connection config registered under name. The properties given are laid over those
   * cached for the connection string, and the result is cached for it. The config resolves the
   * URI property as soon as it is made, so a URI it cannot read fails here.
   */
  public synchronized ConnectionConfig createConfig(String name, String connectionString, Hashtable properties) throws RSBException {
    Hashtable merged = new Hashtable();
    Hashtable previous = cached.get(connectionString);
    if (previous != null) {
      merged.putAll(previous);
    }
    merged.putAll(properties);
    cached.put(connectionString, merged);

    RSBContext context = new RSBContext();
    context.setObject("connection", new ConnectionPropertySet(name, merged));
    RSBItem item = ItemFactory.create();
    Enumeration keys = merged.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      if (merged.get(key) instanceof String) {
        item.setAttr(key, (String)merged.get(key));
      }
    }
    return new ConnectionConfig(context, item);
  }
}
