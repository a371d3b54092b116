package NorriTix;

/**
 * The functions the daemon answers from its session: SELECT CONNECTION_ID(), USER(),
 * DATABASE(), VERSION(), @@IDENTITY, LAST_INSERT_ID(), CURRENT_USER().
 */
public class SystemFunctions {
  public static final String CONNECTION_ID = "CONNECTION_ID";
  public static final String USER_NAME = "USER";
  public static final String DATABASE = "DATABASE";
  public static final String VERSION = "VERSION";
  public static final String IDENTITY = "IDENTITY";
  public static final String LAST_INSERT_ID = "LAST_INSERT_ID";
  public static final String USER_AT_HOST = "CURRENT_USER";

  public static final String[] NAMES = { CONNECTION_ID, USER_NAME, DATABASE, VERSION, IDENTITY, LAST_INSERT_ID, USER_AT_HOST };

  /**
   * The function a SELECT of one item without FROM calls, or null.
   */
  public static String functionName(BaseStatement statement) {
    if (!(statement instanceof SelectListSource) || ((SelectListSource) statement).getFrom() != null
        || ((SelectListSource) statement).getItems().length != 1) {
      return null;
    }
    BaseNamedItem item = ((SelectListSource) statement).getItems()[0];
    Object expr = item instanceof AliasedExpr ? ((AliasedExpr) item).getParentItem() : item;
    if (expr instanceof FunctionCall) {
      String name = ((FunctionCall) expr).getName();
      if ("MYSQL_SYSTEM_VARIABLE".equalsIgnoreCase(name)) {
        return null;
      }
      for (String n : NAMES) {
        if (n.equalsIgnoreCase(name)) {
          return n;
        }
      }
    }
    return null;
  }
}
