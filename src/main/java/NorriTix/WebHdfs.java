package NorriTix;

/**
 * The WebHDFS REST interface (ADLS Gen1 speaks it under /webhdfs/v1): its operations, each sent as
 * ?op=NAME with its HTTP method.
 */
public class WebHdfs {
  public enum Operation {
    LIST_STATUS("LISTSTATUS", "GET"),
    OPEN("OPEN", "GET"),
    CREATE("CREATE", "PUT"),
    APPEND("APPEND", "POST");

    private final String op;
    private final String method;

    Operation(String op, String method) {
      this.op = op;
      this.method = method;
    }

    public String getOp() {
      return op;
    }

    public String getMethod() {
      return method;
    }
  }
}
