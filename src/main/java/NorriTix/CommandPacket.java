package NorriTix;

/**
 * A command of a client: its type (COM_QUERY, COM_INIT_DB, ...) and its text.
 */
public class CommandPacket {
  public static final int COM_QUIT = 1, COM_INIT_DB = 2, COM_QUERY = 3, COM_PING = 14;
  private static final String[] NAMES = { "Sleep", "Quit", "Init DB", "Query", "Field List", "Create DB", "Drop DB",
      "Refresh", "Shutdown", "Statistics", "Processlist", "Connect", "Kill", "Debug", "Ping" };

  private final int type;
  private final String text;

  public CommandPacket(int type, String text) {
    this.type = type;
    this.text = text;
  }

  public int getType() {
    return type;
  }

  /**
   * The SQL of a query.
   */
  public String getQuery() {
    return text;
  }

  public String getCommand() {
    return text;
  }

  public static String commandName(int type) {
    return type >= 0 && type < NAMES.length ? NAMES[type] : "Command " + type;
  }
}
