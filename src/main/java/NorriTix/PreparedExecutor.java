/*
 * Handles a command aimed at a named prepared statement. It logs the command, looks the statement
 * up in the shared cache, and returns a PreparedResult wrapping it.
 */
package NorriTix;

import rssbus.RSBException;

final class PreparedExecutor extends CommandHandler {
	private final StatementCache preparedStatements;

	public PreparedExecutor(ServerLog connection, ClientSession session,
			StatementCache statements) {
		super(connection, session);
		this.preparedStatements = statements;
	}

	@Override
	public Response execute(CommandPacket command)
			throws Exception {
		log.write(3, session.getConnectionId(), CommandPacket
				.commandName(command.getType())
				+ " " + command.getStatementName());
		PreparedStatementHolder statementHolder = preparedStatements
				.find(command.getStatementName());

		// An unknown statement name fails with an RSBException instead of returning a response.
		if (statementHolder == null)
			throw new RSBException("Connection", LocalizedMessages3
					.formatMessage("No prepared SQL statement."));

		// A fresh array sized to the parameter count replaces any values left from an earlier
		// execution.
		statementHolder.values = new Object[statementHolder.parameters.length];
		return new PreparedResult(log, session, statementHolder, command);
	}
}
