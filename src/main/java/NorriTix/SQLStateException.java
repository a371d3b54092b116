package NorriTix;

import java.sql.SQLException;

import rssbus.RSBException;

/**
 * An engine error that JDBC reports with an SQLSTATE: its kind (the vendor code), its SQLSTATE,
 * the class that raised it (the error's code), the message and the cause.
 */
public class SQLStateException extends RSBException {
  private final int kind;
  private final String stateCode;

  public SQLStateException(int kind, String stateCode, String caller, String message, Throwable cause) {
    super(caller, message, cause);
    this.kind = kind;
    this.stateCode = stateCode;
  }

  public String getStateCode() {
    return stateCode;
  }

  /**
   * The error as JDBC reports it, with its SQLSTATE and kind.
   */
  public SQLException toSQLException() {
    return new SQLException(getMessage(), stateCode, kind, getCause());
  }
}
