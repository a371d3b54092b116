package NorriTix;

import rssbus.RSBException;

/**
 * Reads the error a response body reports: its message and code where the request's
 * ErrorMessagePath and ErrorCodePath find them, else (unless strict) the body's text as the
 * message. An error with both becomes an exception named after the class that reads it.
 */
class ErrorParser {
  private final String className;
  private final ConnectionItem request;
  private boolean strict;
  private String message = "";
  private String code = "";

  ErrorParser(String className, ConnectionItem request) {
    this.className = className;
    this.request = request;
  }

  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  /**
   * The error of the body with its code, or null when it gives no code (getMessage and getCode
   * say what it gave).
   */
  public RSBException parse(byte[] response) throws RSBException {
    String body = new String(response, java.nio.charset.StandardCharsets.UTF_8);
    message = StringUtils.defaultIfEmpty(request.findErrorValue(HttpConnectionProperties.ERROR_MESSAGE_PATH, body), strict ? "" : body.trim());
    code = StringUtils.defaultIfEmpty(request.findErrorValue(HttpConnectionProperties.ERROR_CODE_PATH, body), "");
    if (!StringUtils.isNullOrEmpty(message) && !StringUtils.isNullOrEmpty(code)) {
      return new RSBException(code, className + ": " + message);
    }
    return null;
  }

  public String getMessage() {
    return message;
  }

  public String getCode() {
    return StringUtils.defaultIfEmpty(code, "500");
  }
}
