/*
 * Clears the metadata cache held in four tables (sys_tables, sys_sps, sys_tablecolumns,
 * sys_spparams), using a connection opened from the ConnectionProperties in the context. exec
 * chooses the targets from CacheType and passes each one to dropTable or deleteRows. Both helpers
 * first call tableExists, so a table that is not there is skipped without notice. Errors while
 * dropping or deleting are logged and swallowed, so the caller only sees a failure to open the
 * connection. exec sets the logger field before either helper runs.
 */
package NorriTix;

import java.sql.Types;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Operation that drops the cache tables, or deletes rows from them, as selected by CacheType.
 *
 */
final class CacheClearOperation implements RSBOperation {

	/**
	 * Set from the context on each exec call. Inside exec, a local DbConnection with the same name
	 * shadows it, so the properties are reached there as this.connection.
	 */
	private ConnectionProperties connection;
	private MetaLogger logger;

	@Override
	public String info() {
		return null;
	}

	@Override
	public void exec(RSBContext ctx) throws RSBException {
		// Get the CacheType from input
		String cacheType = ctx.getInput("CacheType");
		connection = (ConnectionProperties) ctx.getObject("connection");
		logger = connection.getLogger();
		DbConnection connection;
		try {
			connection = this.connection.open(false);
		} catch (Exception e) {
			throw new RSBException("",
					StringUtils.stackTraceOf(e), e);
		}

		// A missing or empty CacheType counts as ALL. A value that matches no branch, such as
		// "VIEWS", fails every test and clears nothing.
		if (StringUtils.equalsIgnoreCase("ALL", cacheType) || StringUtils.isNullOrEmpty(cacheType)) {
			// Drop all cache tables
			dropTable(connection, "sys_tables");
			dropTable(connection, "sys_sps");
			dropTable(connection, "sys_tablecolumns");
			dropTable(connection, "sys_spparams");
		} else if (StringUtils.equalsIgnoreCase("TABLES", cacheType)) {
			dropTable(connection, "sys_tables");
		} else if (StringUtils.equalsIgnoreCase("PROCEDURES", cacheType)) {
			dropTable(connection, "sys_sps");
		} else if (StringUtils.equalsIgnoreCase("TABLECOLUMNS", cacheType)) {
			// With a Name, only that table's rows go; for example, Name=Orders deletes the rows
			// whose TableName is Orders. Without a Name, the whole table is dropped.
			String name = ctx.getInput("Name");
			if (StringUtils.isNullOrEmpty(name)) {
				dropTable(connection, "sys_tablecolumns");
			} else {
				deleteRows(connection, "sys_tablecolumns", "TableName", 
						name);
			}
		} else if (StringUtils.equalsIgnoreCase("PROCEDUREPARAMETERS", cacheType)) {
			String name = ctx.getInput("Name");
			if (StringUtils.isNullOrEmpty(name)) {
				dropTable(connection, "sys_spparams");
			} else {
				deleteRows(connection, "sys_spparams", "ProcedureName",
						name);
			}
		}
	}

	/**
	 * Any exception from getColumns, like a null or empty column list, is read as the table being
	 * absent.
	 */
	private boolean tableExists(DbConnection connection, String tableName) {
		try {
			ColumnInfo[] columns = connection.getColumns(null, null, tableName);
			return columns != null && columns.length > 0;
		} catch (Exception ex) {
		}

		return false;
	}

	private void deleteRows(DbConnection connection, String tableName, String column, String value) {
		if (!tableExists(connection, tableName)) {
			return;
		}

		ExecutionOptions resultSet = null;
		SequencedSource statement = null;
		StringBuilder query = new StringBuilder();
		try {
			ParameterList parameters = new ParameterList();
			query.append("DELETE FROM [").append(tableName).append("]");
			// If the column or value is empty, the WHERE clause is left off and every row is
			// deleted. The value is bound as VARCHAR parameter p1; only the table and column names
			// are placed in the SQL text, inside brackets.
			if (!StringUtils.isNullOrEmpty(column) && !StringUtils.isNullOrEmpty(value)) {
				query.append(" WHERE ").append("[").append(column).append("] = @p1");
				parameters.add(new Parameter("p1", value, Types.VARCHAR));
			}

			// Prepare and execute query
			statement = connection.prepare(new SequencedItem(QueryRequest.parse(query.toString()), 1));
			resultSet = connection.execute(statement, parameters, 0);
			if (logger != null) {
				logger.log(3, "", "[{0}|Q-Id]\t[{2}|{3}] Cleared the cache table '{1}.'",
						new String[] { this.connection.getConnectionId(), tableName, "META", "Cache " },
						"META", "Cache ");
			}

		} catch (Exception ex) {
			if (logger != null) {
				logger.log(1, "",
						"[{0}|Q-Id]\t[{4}|{5}] Unable to delete rows from the cache table '{1}'." +
						" Query:'{2}', Error: '{3}'", 
						new String[] { this.connection.getConnectionId(), tableName, query.toString(), StringUtils.stackTraceOf(ex), "META", "Cache " },
						"META", "Cache ");
			}
		} finally {
			// The result is closed before the statement that produced it. Errors on close are
			// ignored, so they cannot replace the outcome already logged.
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception ex2) {
				}
			}

			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex2) {
				}
			}
		}
	}

	private void dropTable(DbConnection connection, String tableName) {
		if (!tableExists(connection, tableName)) {
			return;
		}

		ExecutionOptions resultSet = null;
		SequencedSource statement = null;
		StringBuilder query = new StringBuilder();
		try {
			ParameterList parameters = new ParameterList();
			// IF EXISTS covers a table that is dropped between the tableExists check and this
			// statement. The parameter list stays empty because the statement takes none.
			query.append("DROP TABLE IF EXISTS [").append(tableName).append("]");

			// Prepare and execute query
			statement = connection.prepare(new SequencedItem(QueryRequest.parse(query.toString()), 1));
			resultSet = connection.execute(statement, parameters, 0);
			if (logger != null) {
				logger.log(3, "", "[{0}|Q-Id]\t[{2}|{3}] Dropped the cache table '{1}'.",
						new String[] { this.connection.getConnectionId(), tableName, "META", "Cache " },
						"META", "Cache ");
			}

		} catch (Exception ex) {
			if (logger != null) {
				logger.log(1, "",
						"[{0}|Q-Id]\t[{4}|{5}] Unable to drop the cache table '{1}'." +
						" Query:'{2}', Error: '{3}'", 
						new String[] { this.connection.getConnectionId(), tableName, query.toString(), StringUtils.stackTraceOf(ex), "META", "Cache " },
						"META", "Cache ");
			}
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception ex2) {
				}
			}

			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex2) {
				}
			}
		}
	}
}
