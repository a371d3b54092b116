package NorriTix;

import rssbus.RSBException;

/**
 * Executes a statement prepared earlier, looked up by name.
 */
final class PreparedExecutor extends DatabaseResolver {
	private final StatementCache preparedStatements;

	public PreparedExecutor(ConnectionInfo connection, SessionInfo session,
			StatementCache statements) {
		super(connection, session);
		this.preparedStatements = statements;
	}

	@Override
	public CommandResult executeStatement(ExecuteCommand command)
			throws Exception {
		logger.log(3, connection.getId(), ExecuteCommand
				.describe(command.getType())
				+ " " + command.getStatementName());
		PreparedStatementHolder statementHolder = preparedStatements
				.find(command.getStatementName());

		// An unknown statement name fails here, before any values are touched.
		if (statementHolder == null)
			throw new RSBException("Connection", MessageCatalog
					.get("No prepared SQL statement."));

		// Starts each execution with a fresh array of nulls sized to the parameter list, so values
		// from a previous run are not reused.
		statementHolder.values = new Object[statementHolder.parameters.length];
		return new PreparedResult(connection, session, false);
	}
}
