package NorriTix;

class MariaDbDriver extends JdbcDriverEntry {
  public static final String DRIVER_NAME = "cdata.jdbc.mariadb.MariaDBDriver";

  @Override
  public String getDriverName() {

    return DRIVER_NAME;
  }

  @Override
  protected DriverEntry createDriver() {
    return new MariaDbDriver();
  }
}
