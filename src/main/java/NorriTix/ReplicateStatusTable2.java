/*
 * Describes one nine-column layout of a replication status table and uses it to create the table,
 * fetch the status row for a query, and read named fields from that row. create returns a new
 * instance holding the settings, connection, table reference and options, which createTable, query
 * and getValue rely on. query builds a SELECT filtered by the serialized query and by which of the
 * source and destination URIs are given. getValue maps a column name to that column's position in
 * the returned row, deriving _id and ReplicateId from the query instead of reading them. isLatest
 * and matches let callers check whether this is the newest layout and whether an existing table's
 * columns fit it.
 */
package NorriTix;

import java.sql.Types;

class ReplicateStatusTable2 extends StatusTableBase {
	/**
	 * Zero-based positions in COLUMNS and in a row's values, while the ColumnInfo ordinals are
	 * one-based; for example, Destination has ordinal 2 and index 1.
	 */
	private static final int SOURCE_INDEX = 0;
	private static final int DESTINATION_INDEX = 1;
	private static final int QUERY_INDEX = 2;
	private static final int LAST_MOD_TIME_INDEX = 3;
	private static final int LAST_RUN_TIME_INDEX = 4;
	private static final int STATUS_INDEX = 5;
	private static final int INFO_INDEX = 6;
	private static final int AFFECTED_ROWS_INDEX = 7;
	private static final int OTHER_INDEX = 8;

	/**
	 * The order here must match the index constants, since the SELECT list comes from
	 * columnList(COLUMNS).
	 */
	private static ColumnInfo[] COLUMNS = new ColumnInfo[] {
		new ColumnInfo(1, "", "", "", "", "Source", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnInfo(2, "", "", "", "", "Destination", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnInfo(3, "", "", "", "", "Query", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnInfo(4, "", "", "", "", "LastModTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnInfo(5, "", "", "", "", "LastRunTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnInfo(6, "", "", "", "", "Status", null, Types.VARCHAR, 1, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnInfo(7, "", "", "", "", "Info", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnInfo(8, "", "", "", "", "AffectedRows", null, Types.INTEGER, 11, 10, 0, false, false, false, true, true, false, false, null, null, null),
		new ColumnInfo(9, "", "", "", "", "Other", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null)
	};

	private ConnectionProperties serverSettings;
	private DbConnection connection;
	private ReplicationOptions replicationOptions;
	private TableRef tableRef;

	@Override
	public boolean isLatest() {
		// True only when the status manager's latest version is an instance of this class.
		return CdataSyncStatusManager.latestVersion() instanceof ReplicateStatusTable2;
	}

	@Override
	public boolean matches(ColumnInfo[] columns) {
		return columnsEqual(COLUMNS, columns);
	}

	@Override
	public StatusTableBase create(ConnectionProperties serverSettings, DbConnection connection, TableRef tableRef, ReplicationOptions replicationOptions) {
		// Fields of the receiving instance are not used; each call builds a fresh instance.
		ReplicateStatusTable2 instance = new ReplicateStatusTable2();
		instance.serverSettings = serverSettings;
		instance.connection = connection;
		instance.tableRef = tableRef;
		instance.replicationOptions = replicationOptions;

		return instance;
	}

	@Override
	public void createTable() throws Exception {
		TableCacheUtil.createTable(connection, tableRef, COLUMNS, false);
	}

	@Override
	public StatusResultSet query(QueryCommand statusQuery, String sourceUri, String targetUri) throws Exception {
		String sql = StringUtils.formatPattern("SELECT {0} FROM {1}",
			new String[] { columnList(COLUMNS), SqlBuilder.quote(tableRef.getTableName(), SqlType.DEFAULT) });

		ParameterList parameters = new ParameterList();
		String queryUri = serializeQuery(statusQuery);

		// If both URIs are given, Destination must match or be null. If only the source is given,
		// Destination must be null. Otherwise Source and Destination must both be null, so a
		// targetUri without a sourceUri is ignored.
		if (sourceUri != null && targetUri != null) {
			sql += " WHERE Query = @p1 AND Source = @p2 AND (Destination = @p3 OR Destination IS NULL)";
			parameters.add(new Parameter("p1", queryUri, Types.VARCHAR));
			parameters.add(new Parameter("p2", sourceUri, Types.VARCHAR));
			parameters.add(new Parameter("p3", targetUri, Types.VARCHAR));
		} else if (sourceUri != null) {
			sql += " WHERE Query = @p1 AND Source = @p2 AND Destination IS NULL";
			parameters.add(new Parameter("p1", queryUri, Types.VARCHAR));
			parameters.add(new Parameter("p2", sourceUri, Types.VARCHAR));
		} else {
			sql += " WHERE Query = @p1 AND Source IS NULL AND Destination IS NULL";
			parameters.add(new Parameter("p1", queryUri, Types.VARCHAR));
		}

		// When no row is found, query returns null rather than an empty result.
		Object[] row = querySingleRow(connection, sql, parameters);
		if (row != null) {
			StatusResultSet r = new StatusResultSet(COLUMNS, row);
			// The row keeps its table and query so getValue can derive _id and ReplicateId later.
			r.setTable(this);
			r.setQuery(statusQuery);

			return r;
		}

		return null;
	}

	@Override
	public Object getValue(String columnName, StatusResultSet row) throws Exception {
		// Names match case-sensitively, and any unknown name throws.
		if (columnName.equals("_id")) {
			String acctName = StatusUtils.getAccountName(serverSettings);
			String catalog = StatusUtils.getCatalog(serverSettings);
			return StatusUtils.buildId(StatusUtils.getReplicateId(row.getQuery()), acctName, catalog);
		} else if (columnName.equals("ReplicateId")) {
			return StatusUtils.getReplicateId(row.getQuery());
		} else if (columnName.equals("Source")) {
			return row.values[SOURCE_INDEX];
		} else if (columnName.equals("Destination")) {
			// A null Destination is reported as the catalog from the server settings.
			if (row.values[DESTINATION_INDEX] == null)
				return StatusUtils.getCatalog(serverSettings);
			else
				return row.values[DESTINATION_INDEX];
		} else if (columnName.equals("Query")) {
			return row.values[QUERY_INDEX];
		} else if (columnName.equals("LastModTime")) {
			return row.values[LAST_MOD_TIME_INDEX];
		} else if (columnName.equals("LastRunTime")) {
			return row.values[LAST_RUN_TIME_INDEX];
		} else if (columnName.equals("Status")) {
			return row.values[STATUS_INDEX];
		} else if (columnName.equals("Info")) {
			return row.values[INFO_INDEX];
		} else if (columnName.equals("AffectedRows")) {
			return row.values[AFFECTED_ROWS_INDEX];
		} else if (columnName.equals("Other")) {
			return row.values[OTHER_INDEX];
		} else {
			throw new Exception("Unknown status table field.");
		}
	}

	@Override
	protected ColumnInfo[] getColumns() {
		return COLUMNS;
	}

	@Override
	protected DbConnection getConnection() {
		return connection;
	}

	@Override
	protected TableRef getTable() {
		return tableRef;
	}

	private static String serializeQuery(QueryCommand statusQuery) throws Exception {
		// Options are cleared on the clone before encoding, so two commands that differ only in
		// options produce the same Query value and match the same row.
		statusQuery = (QueryCommand)statusQuery.clone();
		statusQuery.setOptions(new ColumnDefList<QueryOption>());

		return StatusUtils.encodeQuery(StatusUtils.toSql(StatusUtils.toStatement(statusQuery)));
	}
}
