/*
 * Status table layout for replication, with six columns: table name, last modification and run
 * times, a one-character status, info text and affected row count. create builds a configured
 * instance from a prototype, and createTable makes the table. query reads the row for one table
 * name. getValue maps column names either to row values or to values derived from the connection
 * and the query.
 */
package NorriTix;

class ReplicateStatusTable extends StatusTableBase {
	/**
	 * The IDX constants are zero-based positions in a result row. The column definitions use IDX+1
	 * as their one-based ordinal, so TableName is ordinal 1 and AffectedRows is ordinal 6.
	 */
	private static final int IDX_TABLE_NAME = 0;
	private static final int IDX_LAST_MOD = 1;
	private static final int IDX_LAST_RUN = 2;
	private static final int IDX_STATUS = 3;
	private static final int IDX_INFO = 4;
	private static final int IDX_AFFECTED_ROWS = 5;
	
	/**
	 * Shared static definitions; matches compares an existing table's columns against these to
	 * recognise this layout.
	 */
	private static ColumnInfo[] columns = new ColumnInfo[]{
			new ColumnInfo(IDX_TABLE_NAME+1, "", "", "", "", "TableName", null, java.sql.Types.VARCHAR,250,-1,-1,false,false,false,true,true,false,false,null,null,null),
			new ColumnInfo(IDX_LAST_MOD+1, "", "", "", "", "LastModTime", null, java.sql.Types.TIMESTAMP,20,-1,-1,false,false,false,true,true,false,false,null,null,null),
			new ColumnInfo(IDX_LAST_RUN+1, "", "", "", "", "LastRunTime", null, java.sql.Types.TIMESTAMP,20,-1,-1,false,false,false,true,true,false,false,null,null,null),
			new ColumnInfo(IDX_STATUS+1, "", "", "", "", "Status", null, java.sql.Types.VARCHAR,1,-1,-1,false,false,false,true,true,false,false,null,null,null),
			new ColumnInfo(IDX_INFO+1, "", "", "", "", "Info", null, java.sql.Types.VARCHAR,4000,-1,-1,false,false,false,true,true,false,false,null,null,null),
			new ColumnInfo(IDX_AFFECTED_ROWS+1, "", "", "", "", "AffectedRows", null, java.sql.Types.INTEGER,11,10,0,false,false,false,true,true,false,false,null,null,null)
	};
	
	private ConnectionProperties connection;
	private DbConnection context;
	private TableRef table;
	private ReplicationOptions options;
	
	@Override
	public boolean isLatest() {
		return CdataSyncStatusManager.latestVersion() instanceof ReplicateStatusTable;
	}


	@Override
	public boolean matches(ColumnInfo[] cols) {
		return columnsEqual(columns, cols);
	}

	/**
	 * Acts as a factory: the receiving instance is only a prototype, and the new instance takes
	 * the connection, provider connection, table and options.
	 */
	@Override
	public StatusTableBase create(
			ConnectionProperties connection,
			DbConnection providerConnection,
			TableRef table, ReplicationOptions options) {
		ReplicateStatusTable statusTable = new ReplicateStatusTable();
		statusTable.connection = connection;
		statusTable.context = providerConnection;
		statusTable.table = table;
		statusTable.options = options;
		return statusTable;
	}

	@Override
	public void createTable() throws Exception {
		TableCacheUtil.createTable(context, table, columns, true);
	}

	@Override
	public StatusResultSet query(QueryCommand query, String tableName,
			String catalogName) throws Exception {
		// FROM uses this status table's quoted name, while @p1 binds the name of the table being
		// queried. For example, a query on Accounts looks up the status row whose TableName equals
		// "Accounts".
		String sql = StringUtils.formatPattern("SELECT {0} FROM {1} WHERE TableName = @p1",
				new String[]{columnList(columns),
				SqlBuilder.quote(table.getTableName(), SqlType.DEFAULT)});

		ParameterList args = new ParameterList();
		args.add(new Parameter("@p1", query.getTable()
				.getTableName(), java.sql.Types.VARCHAR));

		// When no row matches, query returns null, so callers must handle a table that has no
		// status entry.
		Object[] row = querySingleRow(context, sql, args);
		if (row != null) {
			StatusResultSet statusResultSet = new StatusResultSet(columns,
					row);
			statusResultSet.setTable(this);
			statusResultSet.setQuery(query);
			return statusResultSet;
		} else {
			return null;
		}
	}

	@Override
	public Object getValue(String columnName, StatusResultSet statusResultSet)
			throws Exception {
		// _id, ReplicateId, Source, Destination and Query are computed from the connection or the
		// query. Stored columns are read by their IDX position, and "Other" always yields null.
		// Any other name throws, including TableName.
		if (columnName.equals("_id")) {
			String source = StatusUtils.getSourceName(connection);
			String destination = StatusUtils.getDestinationName(connection);
			return StatusUtils.buildId(
					StatusUtils.getReplicateId(statusResultSet.getQuery()), 
					source, 
					destination);
		} else if (columnName.equals("ReplicateId")) {
			return StatusUtils.getReplicateId(statusResultSet.getQuery());
		} else if (columnName.equals("Source")) {
			return StatusUtils.getSourceName(connection);
		} else if (columnName.equals("Destination")) {
			return StatusUtils.getDestinationName(connection);
		} else if (columnName.equals("Query")) {
			return buildQuery(statusResultSet.getQuery());
		} else if (columnName.equals("LastModTime")) {
			return statusResultSet.values[IDX_LAST_MOD];
		} else if (columnName.equals("LastRunTime")) {
			return statusResultSet.values[IDX_LAST_RUN];
		} else if (columnName.equals("Status")) {
			return statusResultSet.values[IDX_STATUS];
		} else if (columnName.equals("Info")) {
			return statusResultSet.values[IDX_INFO];
		} else if (columnName.equals("AffectedRows")) {
			return statusResultSet.values[IDX_AFFECTED_ROWS];
		} else if (columnName.equals("Other")) {
			return null;
		} else {
			throw new Exception("Unknown status table field.");
		}
	}
	
	@Override
	protected ColumnInfo[] getColumns() {
		return columns;
	}

	@Override
	protected DbConnection getConnection() {
		return context;
	}

	@Override
	protected TableRef getTable() {
		return table;
	}

	/**
	 * Options are cleared on a clone rather than on the query that was passed in, and then the
	 * clone is turned into SQL text.
	 */
	private static String buildQuery(QueryCommand query) throws Exception {
		QueryCommand copy = (QueryCommand) query.clone();
		copy.setOptions(new ColumnDefList<QueryOption>());
		return StatusUtils.toSql(StatusUtils.toStatement(copy));
	}

}
