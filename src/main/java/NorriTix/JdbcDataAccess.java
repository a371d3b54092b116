package NorriTix;

import java.util.HashMap;

/**
 * A cache database reached through a JDBC driver of its own product (MariaDBDataAccess): the
 * cache (LocalCache) whose connection work its delegate does.
 */
public abstract class JdbcDataAccess extends LocalCache {
  protected JdbcDataAccess(ConnectionProperties connProps) {
    super(connProps.getEngine(), null);
  }

  /**
   * The connection to the database, which opens it and tells what it is.
   */
  protected void setDelegate(DriverAccess delegate) {
    handle = delegate;
  }

  protected abstract String getProductName();

  protected abstract DriverInfo getDriver(String dbVersion, String productVersion, HashMap<String, String> additionalProperties) throws Exception;

  protected abstract String getConnectionString(HashMap<String, String> additionalProperties) throws Exception;

  protected abstract DatabaseInfo getDatabaseInfo();
}
