package NorriTix;

import java.sql.Types;

import rssbus.RSBException;

/**
 * The execution of a prepared statement: its parameters take the values of the user variables the
 * EXECUTE names, in order; a query or CALL answers with its rows, other statements with their count.
 */
public class PreparedResult extends Response {
  private final ServerLog log;
  private final PreparedStatementHolder statement;
  private final CommandPacket command;

  public PreparedResult(ServerLog log, ClientSession session, PreparedStatementHolder statement, CommandPacket command) {
    this.log = log;
    this.statement = statement;
    this.command = command;
  }

  @Override
  public void write(ClientSession session) throws Exception {
    if (command.getArguments().length != statement.values.length) {
      new ErrorResponse(session, new SqlError(1210, "HY000", "Incorrect arguments to EXECUTE")).write(session);
      return;
    }
    ParameterList params = new ParameterList();
    for (int i = 0; i < statement.values.length; i++) {
      statement.values[i] = session.getServer().getVariables("@").get(command.getArguments()[i]);
      params.add(new Parameter(statement.parameters[i], statement.values[i], Types.VARCHAR));
    }
    SqlCommand request = SqlCommand.parse(statement.sql);
    String database = new DatabaseNames(session).resolve(request).getName();
    Database db = session.getCatalog().find(database);
    if (db == null) {
      throw new RSBException("1049", LocalizedMessages3.formatMessage("Unknown database '{0}'.", database));
    }
    Response answer;
    try {
      if (request.getStatement() instanceof KeyMaterial || request.getStatement() instanceof ParsedStatement) {
        ExecutionOptions rows = db.getHandler().executeQuery(request, params, 0);
        answer = new TableResult(log, session, new ResultData(database, ColumnFactory.fromResult(rows, 0), rows), false);
      } else {
        answer = new StatusResponse(session, new StatusInfo(db.getHandler().executeUpdate(request, params)), false);
      }
    } catch (Exception ex) {
      log.write(0, session.getConnectionId(), StringUtils.describe(ex));
      answer = new ErrorResponse(session, SqlError.fromException(ex));
    }
    answer.write(session);
  }
}
