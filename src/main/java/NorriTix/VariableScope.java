package NorriTix;

import java.util.Hashtable;

/**
 * A set of MySQL variables (GLOBAL, SESSION or the user's @ variables), by case-insensitive
 * name.
 */
public class VariableScope {
  public static final String SERVER_VERSION = "version";
  public static final String CLIENT_CHARSET = "character_set_client";
  public static final String RESULTS_CHARSET = "character_set_results";
  public static final String CONNECTION_CHARSET = "character_set_connection";

  private final Hashtable<String, String> values = new Hashtable<String, String>();
  private final boolean open;

  /**
   * An open scope takes any name; the others only names they hold.
   */
  public VariableScope(boolean open) {
    this.open = open;
  }

  public String get(String name) {
    return name == null ? null : values.get(name.toLowerCase());
  }

  public void set(String name, String value) {
    values.put(name.toLowerCase(), value == null ? "" : value);
  }

  public java.util.Set<String> getNames() {
    return values.keySet();
  }

  public boolean isSettable(String name) {
    return open || values.containsKey(name.toLowerCase());
  }
}
