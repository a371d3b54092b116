package NorriTix;

/**
 * An error a SharePoint web-service client met: the server's or the transport's code and text.
 * 909 is an item of a batch that the server refused.
 */
public class TableException extends Exception {
  private final int errorCode;

  public TableException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
