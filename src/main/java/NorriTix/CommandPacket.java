package NorriTix;

/**
 * A command of a client: its type (COM_QUERY, COM_INIT_DB, ...) and its text.
 */
public class CommandPacket {
  public static final int COM_QUIT = 1, COM_INIT_DB = 2, COM_QUERY = 3, COM_PING = 14, COM_STMT_EXECUTE = 23;
  private static final String[] NAMES = { "Sleep", "Quit", "Init DB", "Query", "Field List", "Create DB", "Drop DB",
      "Refresh", "Shutdown", "Statistics", "Processlist", "Connect", "Kill", "Debug", "Ping", "Time", "Delayed Insert",
      "Change User", "Binlog Dump", "Table Dump", "Connect Out", "Register Slave", "Prepare", "Execute" };

  private final int type;
  private final String text;
  private final String statementName;
  private final String[] arguments;

  public CommandPacket(int type, String text) {
    this(type, text, null, new String[0]);
  }

  /**
   * The execution of a prepared statement, with the user variables whose values it takes.
   */
  public CommandPacket(int type, String text, String statementName, String[] arguments) {
    this.type = type;
    this.text = text;
    this.statementName = statementName;
    this.arguments = arguments;
  }

  public String getStatementName() {
    return statementName;
  }

  public String[] getArguments() {
    return arguments;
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
