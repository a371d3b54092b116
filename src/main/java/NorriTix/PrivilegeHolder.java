package NorriTix;

/**
 * The privilege levels held on one named object (a database).
 */
abstract class PrivilegeHolder implements Cloneable {
  private final String objectName;

  protected PrivilegeHolder(String objectName) {
    this.objectName = objectName;
  }

  public String getObjectName() {
    return objectName;
  }

  public abstract void setPrivilege(MySqlPrivilege priv, PrivilegeLevel level);

  public abstract PrivilegeLevel getPrivilege(MySqlPrivilege priv);

  @Override
  public abstract Object clone();
}
