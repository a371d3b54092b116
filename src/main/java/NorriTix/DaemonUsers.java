package NorriTix;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users of the remoting daemon and their grants: the user it is started with (-user,
 * -password), who owns the daemon's database and holds every privilege.
 */
public class DaemonUsers extends KeyValueStore {
  private final Map<String, UserAccount> users = new LinkedHashMap<String, UserAccount>();
  private final Map<String, TableEntry> tables = new LinkedHashMap<String, TableEntry>();

  public DaemonUsers(String user, String password, String database) throws Exception {
    registerEntry(new UserAccount(user, "SHA1SHA1:" + hash(password)));
    setEntryValue(user, MySqlPrivilege.All_priv);
    registerTable(new TableEntry(database));
    setTableValue(database, user, MySqlPrivilege.All_priv);
  }

  /**
   * MySQL's stored form of a password: "*" and the hex of SHA1(SHA1(password)); empty for none.
   */
  static String hash(String password) throws Exception {
    if (StringUtils.isNullOrEmpty(password)) {
      return "";
    }
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    StringBuilder sb = new StringBuilder("*");
    for (byte b : sha1.digest(sha1.digest(password.getBytes("UTF-8")))) {
      sb.append(String.format("%02X", b & 0xff));
    }
    return sb.toString();
  }

  @Override
  public void registerTable(TableEntry table) {
    tables.put(table.getName(), table);
  }

  @Override
  public String[] listNames() {
    return tables.keySet().toArray(new String[0]);
  }

  @Override
  public void removeEntry(String key) {
    users.remove(key);
  }

  @Override
  public TableEntry findTable(String tableName) {
    return tables.get(tableName);
  }

  @Override
  public String[] listTableNames() {
    return users.keySet().toArray(new String[0]);
  }

  @Override
  public void registerEntry(UserAccount entry) {
    users.put(entry.getName(), entry);
  }

  @Override
  public void clearEntry(String value) {
    tables.remove(value);
  }

  @Override
  public UserAccount getEntry(String key) {
    return users.get(key);
  }
}
