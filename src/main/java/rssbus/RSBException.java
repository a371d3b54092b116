package rssbus;

/**
 * The error every script, operation and formatter reports: a short code (an HTTP-like status such
 * as "500", or a name such as "SqlException") and the message.
 */
public class RSBException extends Exception {
  private final String code;
  private String details;

  public RSBException(String code, String message) {
    super(message);
    this.code = code;
  }

  public RSBException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  /**
   * The message with {0}, {1}, ... filled with the arguments.
   */
  public RSBException(String code, String message, Object... args) {
    super(NorriTix.MessageFormatter.format(null, message, args));
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  /**
   * Where the error arose (a script file and line), or null.
   */
  public String getDetails() {
    return details;
  }

  protected void setDetails(String details) {
    this.details = details;
  }
}
