package NorriTix;

import rssbus.RSBException;

/**
 * A JDBC driver a cache database is reached through, known by its class name: MariaDB's
 * (MariaDbDriver) and Google Cloud SQL's (CloudSqlDriverInfo).
 */
public abstract class DriverInfo {
  private static final DriverInfo[] DRIVERS = { new MariaDbDriver(), new CloudSqlDriverInfo() };

  /**
   * The class name of the JDBC driver.
   */
  public abstract String getDriverName();

  protected abstract DriverInfo createDriver();

  /**
   * A new entry of the driver of the class name, once its class has loaded.
   * @throws Exception when no entry names the class or the class cannot be loaded.
   */
  public static DriverInfo forName(String className) throws Exception {
    for (DriverInfo entry : DRIVERS) {
      if (entry.getDriverName().equalsIgnoreCase(className)) {
        DriverInfo driver = entry.createDriver();
        Class.forName(driver.getDriverName());
        return driver;
      }
    }
    throw new RSBException("DriverInfo", "Unknown driver [{0}].", className);
  }
}
