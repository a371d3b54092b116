/*
 * A driver description that reports a fixed JDBC driver class name and creates new instances of
 * itself.
 */
package NorriTix;

class MariaDbDriver extends DriverInfo {
  public static final String DRIVER_NAME = "cdata.jdbc.mariadb.MariaDBDriver";

  @Override
  public String getDriverName() {

    return DRIVER_NAME;
  }

  @Override
  protected DriverInfo createDriver() {
    return new MariaDbDriver();
  }
}
