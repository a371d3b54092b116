package NorriTix;

/**
 * A user of the daemon: its name, its stored password ("SHA1SHA1:" and MySQL's hash of it) and
 * its global privileges.
 */
public class UserAccount {
  private final String password;
  private final PrivilegeSet privileges;

  public UserAccount(String name, String password) {
    this.password = password;
    this.privileges = new PrivilegeSet(name);
  }

  public String getName() {
    return privileges.getName();
  }

  public String getPassword() {
    return password;
  }

  public boolean hasPrivilege(MySqlPrivilege privilege) throws Exception {
    return privileges.hasPrivilege(privilege);
  }

  /**
   * Grants the access bits given.
   */
  public void setInt(int access) {
    privileges.grantAccess(access);
  }

  /**
   * Grants the privilege given.
   */
  public void setValue(MySqlPrivilege privilege) {
    privileges.grantPrivilege(privilege);
  }
}
