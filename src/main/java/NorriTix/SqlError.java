package NorriTix;

import rssbus.RSBException;

/**
 * A MySQL error: its number, SQLSTATE and message.
 */
public class SqlError {
  public static final SqlError SYNTAX_ERROR = new SqlError(1064, "42000", "Syntax error.");
  public static final SqlError UNKNOWN_DATABASE = new SqlError(1049, "42000", "Unknown database.");
  public static final SqlError ACCESS_DENIED = new SqlError(1044, "42000", "Access denied.");
  public static final SqlError GENERAL = new SqlError(1105, "HY000", "Error.");

  private final int code;
  private final String state;
  private final String message;

  public SqlError(int code, String state, String message) {
    this.code = code;
    this.state = state;
    this.message = message;
  }

  public SqlError withMessage(String text) {
    return new SqlError(code, state, text);
  }

  /**
   * The error of an exception: a licence error as access denied, others as general errors.
   */
  public static SqlError fromException(Exception ex) {
    Throwable cause = ex;
    while (cause.getCause() != null && cause.getCause() != cause) {
      if (cause instanceof RSBException && "License".equals(((RSBException) cause).getCode())) {
        break;
      }
      cause = cause.getCause();
    }
    if (cause instanceof RSBException && "License".equals(((RSBException) cause).getCode())) {
      return new SqlError(1045, "28000", cause.getMessage());
    }
    if (ex instanceof RSBException && ((RSBException) ex).getCode() != null && ((RSBException) ex).getCode().matches("\\d+")) {
      // an error answer a command handed on (CommandHandler.handle) keeps its number
      return new SqlError(Integer.parseInt(((RSBException) ex).getCode()), "42000", ex.getMessage());
    }
    return GENERAL.withMessage(StringUtils.describe(ex));
  }

  public int getCode() {
    return code;
  }

  public String getState() {
    return state;
  }

  public String getMessage() {
    return message;
  }
}
