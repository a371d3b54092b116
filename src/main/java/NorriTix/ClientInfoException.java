package NorriTix;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Exception carrying the statuses of client info properties.
 */
public class ClientInfoException extends SQLStateException {
  /**
   * Stays null for the first two constructors until toSQLException replaces it.
   */
  private Map<String, ClientInfoStatus> clientInfoStatuses;
  
  /**
   * Creates an exception
   * @param sqlState SQL state
   * @param message Exception message
   */
  public ClientInfoException(String sqlState, String message) {
    // Every constructor passes the same fixed 1 and "08001" ahead of the caller's values.
    super(1, "08001", sqlState, message, null);    
  }
  
  /**
   * Creates an exception
   * @param sqlState SQL state
   * @param message Exception message
   * @param innerException
   */
  public ClientInfoException(String sqlState, String message, Throwable innerException) {
    super(1, "08001", sqlState, message, innerException);
  }

  
  /**
   * Creates an exception
   * @param sqlState SQL state
   * @param message Exception message
   * @param clientInfoStatuses Map of property values and statuses
   * @param innerException
   */
  public ClientInfoException(String sqlState, String message, Map<String, ClientInfoStatus> clientInfoStatuses, Throwable innerException) {
    super(1, "08001", sqlState, message, innerException);
    this.clientInfoStatuses = clientInfoStatuses;
  }
  
  /**
   * Converts this exception to a SqlException
   * @return the converted SqlException
   */
  @Override
  public SQLException toSQLException() {
    // A null map is replaced by an empty one and kept in the field, so the converted exception
    // always carries a map and later calls reuse it.
    if (clientInfoStatuses == null)
      clientInfoStatuses = new Hashtable<String, ClientInfoStatus>();
    
    // The state comes from getStateCode, and the original cause is carried over.
    return new SQLClientInfoException(getMessage(), getStateCode(), clientInfoStatuses, getCause());
  }
}
