package NorriTix;

/**
 * The error of the archive, compression and cipher components: a numeric code and a message.
 * For example, 105 is a missing or wrong password, 125 a busy component and 127 a wrong CRC.
 * It is unchecked, as the components throw it from methods that declare nothing.
 */
public class ArchiveException extends RuntimeException {
  private int code;

  public ArchiveException(int code, String message) {
    super(message);
    this.code = code;
  }

  public ArchiveException(String message) {
    this(0, message);
  }

  /**
   * Wraps another failure, keeping its message; an archive error keeps its code too.
   */
  public ArchiveException(Throwable cause) {
    super(StringUtils.describe(cause), cause);
    this.code = cause instanceof ArchiveException ? ((ArchiveException) cause).code : 0;
  }

  /**
   * The failure's message as the errors tell it (see StringUtils.describe).
   */
  public static String describe(Throwable cause) {
    return StringUtils.describe(cause);
  }

  public int getCode() {
    return code;
  }
}
