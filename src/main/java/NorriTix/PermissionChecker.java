package NorriTix;

/**
 * The permissions of the daemon's users on a database: every statement on the driver's
 * database, and reading only on INFORMATION_SCHEMA.
 */
public class PermissionChecker {
  private final Database database;

  private PermissionChecker(Database database) {
    this.database = database;
  }

  public static PermissionChecker forDatabase(DatabaseCatalog databases, Database database) {
    return new PermissionChecker(database);
  }

  public boolean isAllowed(String user, String permission) {
    return !"INFORMATION_SCHEMA".equalsIgnoreCase(database.getName()) || "SELECT".equals(permission);
  }
}
