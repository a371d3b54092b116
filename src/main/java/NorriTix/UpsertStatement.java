/*
 * Runs upserts through the database's prepared upsert statement. executeQuery prepares it under
 * the database lock, runs it between beginStatement and endStatement, and closes it whether or not
 * execution succeeds.
 */
package NorriTix;

import java.sql.PreparedStatement;

class UpsertStatement extends StatementExecutor {
	public UpsertStatement(ExecutionHost host, MetaLogger logger, int isolation) {
		super(host, logger, isolation);
	}

	@Override
	protected String buildSql(TableRef table, ColumnInfo[] columns,
			Integer[] nameParts, QueryOptions options) throws Exception {
		return null;
	}

	@Override
	protected PreparedStatement prepareStatement(TableRef table,
			ColumnInfo[] columns, Integer[] nameParts, QueryOptions options)
			throws Exception {
		// Logs at level 4, and only when a logger is set.
		if (logger != null)
			logger.log(4, new StringBuilder().append("[").append(
					database.getConnectionId()).append("|Q-Id]\t[").append(
					"SQL ").append("|").append("Transc").append("] ")
					.toString(), "Preparing upsert statement.", "SQL ", "Transc");

		return database.prepareUpsert(table, columns);
	}

	@Override
	public QueryResult executeQuery(ExecutionOptions exOptions,
			TableRef table, ColumnInfo[] columns, Integer[] nameParts,
			QueryOptions options) throws Exception {
		QueryResult resultSet = null;
		PreparedStatement statement = null;

		try {
			synchronized (database.getLock()) {
				statement = prepareStatement(table, columns, nameParts, options);
				QueryOptions queryOptions = options.clone();
				// The clamp applies to the clone, so the options passed in keep a negative
				// skipRows.
				if (queryOptions.skipRows < 0)
					queryOptions.skipRows = 0;

				try {
					database.beginStatement(table);
					resultSet = runStatement(statement, exOptions, columns,
							nameParts, queryOptions);
				} finally {
					// endStatement runs in finally, so each beginStatement is matched even when
					// runStatement throws.
					database.endStatement(table);
				}
			}
		} finally {
			// The statement is closed after the lock is released, including when execution failed
			// after preparing.
			if (statement != null)
				statement.close();
		}

		if (resultSet == null)
			resultSet = new QueryResult();
		return resultSet;
	}

	@Override
	protected void bindAndBatch(PreparedStatement statement, Object[] values)
			throws Exception {
		database.bindParameters(statement, values);
		// Each call binds one row and queues it in the batch rather than executing it.
		statement.addBatch();
	}
}
