package NorriTix;

import java.util.Vector;

/**
 * Statement over the local cache. Inserts write rows into the cached table's column mapping,
 * create and subquery commands go to the cache, and other queries are prepared and run by the
 * cache.
 */
class CacheAwareStatement extends AbstractRowSource {
	private ColumnMapping columnMapping;
	private TableRef tableRef;

	@Override
	public void prepare() throws Exception {
		validateConnection();
		tableRef = getTableRef();
		bindTable();
		preparedStatement = new SequencedSource(connection, new SequencedItem(request, 1));
	}

  protected void bindTable()
    throws Exception
  {
    // Without a statement or table name nothing is bound, and columnMapping stays null.
    // executeInsert then stores nothing but still reports one updated row.
    if (request.getStatement() == null) return;
    String table;
    if (null != (table = request.getStatement().getTableName()))
    {
      String alias = table;
      tableRef = new TableRef(tableRef.getCatalog(), tableRef.getSchema(), alias);

      // The LastResultInfo entry is initialised in the result-info cache on first reference.
      if (StringUtils.equalsIgnoreCase("LastResultInfo", alias)) {
        TableStore cache = connection.getProperties().getTableStore();

        if (cache.getColumns(tableRef) == null)
          cache.createTable(tableRef, new ColumnInfo[0]);
      }

      QueryRequest queryRequest = (QueryRequest)request.clone();
      queryRequest.getStatement().setTable(tableRef);
      request = queryRequest;

      if (!(request.getStatement() instanceof InsertCommand)) return;
      ColumnDefList<String> columns = ((InsertCommand) request.getStatement()).getColumnNames();
      int columnCount = columns.size();
      columnMapping = connection.getLocalCache().getColumnMapping(tableRef, true);
      for (int i = 0; i < columnCount; ++i) {
        // Every column the INSERT names is registered in the mapping.
        columnMapping.addColumn(columns.get(i));
      }
    }
  }

  @Override
  protected ExecutionOptions buildResult()
    throws Exception
  {
    LocalCache cache = connection.getLocalCache();
    BaseStatement cmd = request.getStatement();

    // An INSERT with a SELECT source copies the query's rows, and a plain INSERT stores one row.
    if (cmd instanceof InsertCommand) {
      if (((InsertCommand)cmd).getQuery() != null)
      {
        return executeBulkInsert((InsertCommand)cmd, columnMapping);
      }
      if (cmd.getType() == OperationType.UPSERT) {
        return executeUpsert((InsertCommand)cmd);
      }

      return executeInsert((InsertCommand)cmd, columnMapping);
    }

    if (cmd instanceof CreateTableCommand) {
      cache.executeStatement(cmd);
      // Create and subquery commands report an update count of 0.
      return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
    }
    if (cmd instanceof InSubquery) {
      cache.executeStatement(cmd);
      return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
    }

    preparedStatement = cache.prepare(new SequencedItem(request, parameters, null, null));

    return cache.execute(preparedStatement, parameters, control);
  }

  private ExecutionOptions executeInsert(InsertCommand cmd, ColumnMapping columnMapping)
    throws Exception
  {
    int count = columnMapping == null ? 1 : 0;
    if (columnMapping != null)
    {
      ColumnDefList<String> columns = cmd.getColumnNames();
      // Parameters are bound by the context in the order they stand in.
      RequestContext ctx = new RequestContext(connection, parameters, cmd);

      for (AbstractKeyParameter[] row : cmd.getValues())
      {
        // The row is sized to the full mapping. Columns not named in the INSERT stay null, while
        // named columns whose value is null get CacheValues.NULL_VALUE.
        Vector values = new Vector(columnMapping.size());
        values.setSize(columnMapping.size());

        for (int col = 0; col < row.length; ++col)
        {
          int dstIndex = columns.size() > 0 ? columnMapping.indexOf(columns.get(col)) : col;
          Object value = ctx.evaluate(row[col], null);
          values.set(dstIndex, value == null ? SpecialValues.NULL_VALUE : value);
        }
        columnMapping.addRow(values);
        count++;
      }
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(count).build();
  }

  /**
   * UPSERT: the rows of its VALUES replace those of the same key in the cached table, or are
   * added (UpsertStatement); the columns are those it names, else the table's.
   */
  private ExecutionOptions executeUpsert(InsertCommand cmd) throws Exception
  {
    LocalCache cache = connection.getLocalCache();
    ColumnDefList<String> names = cmd.getColumnNames();
    ColumnInfo[] have = cache.getColumns(null, null, tableRef.getTableName());
    RequestContext ctx = new RequestContext(connection, parameters, cmd);
    java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
    for (AbstractKeyParameter[] row : cmd.getValues()) {
      Object[] values = new Object[row.length];
      for (int col = 0; col < row.length; ++col) {
        values[col] = ctx.evaluate(row[col], null);
      }
      rows.add(values);
    }
    ColumnInfo[] columns = new ColumnInfo[rows.isEmpty() ? 0 : rows.get(0).length];
    for (int col = 0; col < columns.length; ++col) {
      String name = names.size() > 0 ? names.get(col) : have[col].getRemarks();
      Object value = rows.get(0)[col];
      columns[col] = new ColumnFilter(col, "", "", "", "", name, name, ColumnMapping.typeOf(value), 0, 0, 0, 0, false, false, false, true, true,
          false, false, null, null, null);
    }
    QueryResult result = new UpsertStatement(cache, connection.getLogger(), 0).executeQuery(new InMemoryResultSet(connection, columns, rows), tableRef,
        columns, null, new QueryOptions());
    return new ResultSetBuilder(connection, null).setUpdateCount(result.getUpdateCount()).build();
  }

  private ExecutionOptions executeBulkInsert(InsertCommand cmd, ColumnMapping columnMapping)
    throws Exception
  {
    int count = 0;
    if (columnMapping != null)
    {
      KeyMaterial driver = cmd.getQuery();
      QueryConnector stmt = new QueryConnector(connection, connection.getProviderName());
      ExecutionOptions rows = stmt.execute(stmt.prepare(new SequencedItem(new QueryRequest(null, driver, OperationType.SELECT), parameters, null, null)), parameters, control);

      // The rows' columns go to the columns the INSERT names, or else to those of their own names.
      ColumnInfo[] columns = rows.getColumns();
      String[] names = new String[columns.length];
      for (int col = 0; col < columns.length; ++col) {
        names[col] = cmd.getColumnNames().size() > 0 ? cmd.getColumnNames().get(col)
            : columns[col].getAlias() == null ? columns[col].getRemarks() : columns[col].getAlias();
        columnMapping.addColumn(names[col]);
      }
      while (rows.next()) {
        Vector values = new Vector(columnMapping.size());
        values.setSize(columnMapping.size());
        for (int col = 0; col < columns.length; ++col)
        {
          int dstIndex = columnMapping.indexOf(names[col]);
          values.set(dstIndex, rows.getObject(col));
        }
        columnMapping.addRow(values);
        count++;
      }
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(count).build();
  }
}
