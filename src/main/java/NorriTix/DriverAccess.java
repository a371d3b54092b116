package NorriTix;

import java.sql.DatabaseMetaData;

/**
 * The connection to a cache database of a product through its driver (DriverInfo), with the
 * connection string the connection's cache settings give (CacheConnection).
 */
public class DriverAccess extends DbConnectionHandle {
  private final String product;

  public DriverAccess(ConnectionProperties connProps, String product, DriverInfo driver) {
    super(driver.getDriverName(), cacheConnection(connProps));
    this.product = product;
  }

  private static String cacheConnection(ConnectionProperties connProps) {
    try {
      return connProps.getEngine().getCacheManager().getConnectionString();
    } catch (Exception ex) {
      throw new IllegalStateException(StringUtils.describe(ex), ex);
    }
  }

  /**
   * The product and version of the database, as it tells them once connected; the product's
   * name alone when it cannot be reached.
   */
  public DatabaseInfo getDatabaseInfo() {
    try {
      open();
      DatabaseMetaData md = getConnection().getMetaData();
      return new DatabaseInfo(md.getDatabaseProductName(), md.getDatabaseProductVersion());
    } catch (Exception ex) {
      return new DatabaseInfo(product, null);
    }
  }
}
