package NorriTix;

/**
 * What a WebHDFS write changes.
 */
public class WriteMode {
  /**
   * A WebHDFS operation that changes a file or folder, with the op name it is sent as.
   */
  public enum Kind {
    SET_OWNER("SETOWNER"),
    SET_PERMISSION("SETPERMISSION"),
    TRUNCATE("TRUNCATE"),
    RENAME_SNAPSHOT("RENAMESNAPSHOT"),
    APPEND_TO_FILE("APPEND");

    private final String op;

    Kind(String op) {
      this.op = op;
    }

    public String getOp() {
      return op;
    }
  }
}
