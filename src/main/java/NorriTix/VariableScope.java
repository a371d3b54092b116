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

  private final Hashtable<String, String> values;
  private final boolean open;
  private final VariableScope user;

  /**
   * An open scope takes any name; the others only names they hold.
   */
  public VariableScope(boolean open) {
    this(new Hashtable<String, String>(), open, null);
  }

  private VariableScope(Hashtable<String, String> values, boolean open, VariableScope user) {
    this.values = values;
    this.open = open;
    this.user = user;
  }

  /**
   * This scope as a session reads it: @name is the session's user variable name.
   */
  public VariableScope withUser(VariableScope user) {
    return new VariableScope(values, open, user);
  }

  public String get(String name) {
    if (user != null && name != null && name.startsWith("@")) {
      return user.get(name.substring(1));
    }
    return name == null ? null : values.get(name.toLowerCase());
  }

  public void set(String name, String value) {
    if (user != null && name != null && name.startsWith("@")) {
      user.set(name.substring(1), value);
      return;
    }
    values.put(name.toLowerCase(), value == null ? "" : value);
  }

  public java.util.Set<String> getNames() {
    return values.keySet();
  }

  public boolean isSettable(String name) {
    return open || values.containsKey(name.toLowerCase());
  }
}
