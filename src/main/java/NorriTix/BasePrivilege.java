package NorriTix;

/**
 * The privileges of one named grantee: a level per privilege (All_priv stands for every one) and
 * the access bits granted to it.
 */
abstract class BasePrivilege implements Cloneable {
  private final String name;
  private int access;

  protected BasePrivilege(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract void setPrivilege(MySqlPrivilege priv, PrivilegeLevel level);

  public abstract PrivilegeLevel getPrivilege(MySqlPrivilege priv);

  public void grantAccess(int access) {
    this.access |= access;
  }

  public boolean hasAccess(int access) throws Exception {
    return (this.access & access) == access;
  }

  public void grantPrivilege(MySqlPrivilege privilege) {
    setPrivilege(privilege, PrivilegeLevel.YES);
  }

  public boolean hasPrivilege(MySqlPrivilege privilege) throws Exception {
    return getPrivilege(privilege) == PrivilegeLevel.YES || getPrivilege(MySqlPrivilege.All_priv) == PrivilegeLevel.YES;
  }

  @Override
  public abstract Object clone();
}
