package NorriTix;

import java.util.Hashtable;

/**
 * What the contexts of the process share, by kind and name: the script files parsed so far
 * (kind 5), under their file name ("people.rsb").
 */
public class SiteCache {
  public static final int SCRIPT = 5;

  private static final SiteCache instance = new SiteCache();

  private final Hashtable<String, Object> entries = new Hashtable<String, Object>();

  public static SiteCache getInstance() {
    return instance;
  }

  /**
   * The object of the kind by this name (in any case), or null.
   */
  public Object find(String name, int kind) {
    return entries.get(kind + ":" + name.toLowerCase());
  }

  /**
   * Keeps the object under the name; a later one of the same name and kind replaces it.
   */
  public void register(String name, int kind, Object value) {
    entries.put(kind + ":" + name.toLowerCase(), value);
  }
}
