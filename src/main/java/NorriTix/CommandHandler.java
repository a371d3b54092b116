package NorriTix;

/**
 * The base of the handlers of a client's commands: the log, the session, and the handlers of
 * its databases.
 */
public abstract class CommandHandler {
  protected final ServerLog log;
  protected final ClientSession session;
  protected final StatusInfo defaultStatus = new StatusInfo(0);

  /**
   * The database a statement runs in: the one its tables name, else the session's.
   */
  protected final DatabaseNames databaseResolver;

  protected CommandHandler(ServerLog log, ClientSession session) {
    this.log = log;
    this.session = session;
    this.databaseResolver = session == null ? null : new DatabaseNames(session);
  }

  public abstract Response execute(CommandPacket request) throws Exception;

  /**
   * Runs the text as a command of its own; an error answer is thrown.
   */
  public void handle(String command) throws Exception {
    Response r = execute(new CommandPacket(CommandPacket.COM_QUERY, command));
    for (Response each : r instanceof MultiResponse ? ((MultiResponse) r).getResponses() : new Response[] { r }) {
      if (each instanceof ErrorResponse) {
        throw new rssbus.RSBException(String.valueOf(((ErrorResponse) each).getError().getCode()), ((ErrorResponse) each).getError().getMessage());
      }
    }
  }

  protected Handler getHandler(String database) throws Exception {
    return databaseResolver.getDatabase(database);
  }

  /**
   * The handler of the tables' database (the session's when they name none).
   */
  protected Handler getHandler(String[] tables) throws Exception {
    return databaseResolver.getDatabase(databaseResolver.databasesOf(tables));
  }

  /**
   * Only the tables of one database run in a statement.
   */
  protected void checkAccess(QueryRequest command, String[] tables) throws Exception {
    databaseResolver.getDatabase(databaseResolver.databasesOf(tables));
  }
}
