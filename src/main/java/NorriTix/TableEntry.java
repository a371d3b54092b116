package NorriTix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The grants on one database: per user, the privileges held on it and the access bits.
 */
public class TableEntry {
  private final String name;
  private final Map<String, PrivilegeMap> grants = new LinkedHashMap<String, PrivilegeMap>();
  private final Map<String, Integer> access = new LinkedHashMap<String, Integer>();

  public TableEntry(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String[] getUsers() {
    return grants.keySet().toArray(new String[0]);
  }

  /**
   * Whether the user holds the privilege on the database, itself or through ALL.
   */
  public boolean hasPrivilege(String user, MySqlPrivilege privilege) {
    PrivilegeMap map = grants.get(user);
    return map != null && (map.getPrivilege(privilege) == PrivilegeLevel.YES || map.getPrivilege(MySqlPrivilege.All_priv) == PrivilegeLevel.YES);
  }

  /**
   * Grants the user the access bits given on the database.
   */
  public void setInt(String user, int bits) {
    access.put(user, bits | (access.containsKey(user) ? access.get(user) : 0));
    grantsOf(user);
  }

  /**
   * Grants the user the privilege given on the database.
   */
  public void setValue(String user, MySqlPrivilege privilege) {
    grantsOf(user).setPrivilege(privilege, PrivilegeLevel.YES);
  }

  private PrivilegeMap grantsOf(String user) {
    if (!grants.containsKey(user)) {
      grants.put(user, new PrivilegeMap(user, name));
    }
    return grants.get(user);
  }
}
