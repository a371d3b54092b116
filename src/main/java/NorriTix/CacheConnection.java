package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A session of a cache that a function reads a query's rows from (CachedExecuteFunction hands it
 * to the function as its first argument): whether it is on, its options (name=value) and the
 * query it holds.
 */
public class CacheConnection {
  private final List<String> options = new ArrayList<String>();
  private boolean enabled;
  private String query;

  /**
   * A session of the connection given; null for one of none.
   */
  public CacheConnection(ConnectionProperties connection) {
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void addOption(String option) {
    options.add(option);
  }

  public void setQuery(String query) {
    this.query = query;
  }

  /**
   * Ends the session: it holds no query, and is off.
   */
  public void close() {
    enabled = false;
    query = null;
    options.clear();
  }
}
