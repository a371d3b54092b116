package NorriTix;

import java.util.HashMap;

import rssbus.RSBException;

/**
 * Data access for MariaDB through its JDBC driver.
 */
public class MariaDBDataAccess extends JdbcDataAccess {

  /**
   * The driver class name.
   */
  public static final String DRIVER_CLASS = "cdata.jdbc.mariadb.MariaDBDriver";

  /**
   * The connection class name.
   */
  public static final String CONNECTION_CLASS = "cdata.jdbc.mariadb.MariaDBConnection";

  private DriverAccess driverAccess;

  /**
   * @param connProps
   *          The connection settings.
   */
  public MariaDBDataAccess(ConnectionProperties connProps) {
    super(connProps);

    if (driverAccess == null) {
      DriverInfo driver;
      try {
        // A driver that cannot be loaded is rethrown unchecked, so the constructor declares no
        // checked exception.
        driver = DriverInfo.forName(DRIVER_CLASS);
      } catch (Exception ex) {
        throw new RuntimeException("[MariaDB] Creating CDATAMariaDBDataAccess is failed.", ex);
      }

      driverAccess = new DriverAccess(connProps, "MariaDB",
          driver);
      // Database info and connection work go through this delegate.
      setDelegate(driverAccess);
    }
  }

  /**
   * The product name.
   * 
   * @return The string "MariaDB".
   */
  @Override
  protected String getProductName() {
    return "MariaDB";
  }

  @Override
  protected DriverInfo getDriver(String dbVersion, String productVersion,
      HashMap<String, String> additionalProperties) throws Exception {
    return DriverInfo.forName(DRIVER_CLASS);
  }

  @Override
  protected String getConnectionString(HashMap<String, String> additionalProperties) throws Exception {
    // This path always throws; connections are made through the driver delegate.
    throw new RSBException("MariaDB",
        "The CDatMariaDB could will be not invoked this method.");
  }

  @Override
  protected DatabaseInfo getDatabaseInfo() {
    return driverAccess.getDatabaseInfo();
  }

  /**
   * Checks whether the given protocol or driver class names MariaDB.
   */
  public static boolean isMariaDb(String protocolOrScheme) {
    // Null or empty input gives false; otherwise the check is a case-insensitive substring match
    // on "mariadb" or the driver class name.
    return (!StringUtils.isNullOrEmpty(protocolOrScheme))
        && (StringUtils.containsIgnoreCase(protocolOrScheme, "mariadb") || StringUtils.containsIgnoreCase(protocolOrScheme, DRIVER_CLASS));
  }
}
