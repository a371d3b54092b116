package NorriTix;

/**
 * A failure while data is decoded or written, with a numeric code (280 is a key that cannot be
 * decoded). It is unchecked, as key decoders throw it from constructors.
 */
public class ProcessingException extends RuntimeException {
  private int code;

  public ProcessingException(int code, String message) {
    super(message);
    this.code = code;
  }

  /**
   * Wraps another failure, keeping its message and, for a ProcessingException, its code.
   */
  public ProcessingException(Throwable cause) {
    super(StringUtils.describe(cause), cause);
    this.code = cause instanceof ProcessingException ? ((ProcessingException) cause).code : 0;
  }

  public int getCode() {
    return code;
  }
}
