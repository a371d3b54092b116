/*
 * Runs SQL commands against the connection's local cache tables. prepare points the request at the
 * unquoted target table. bindTable registers the statement's columns in a ColumnMapping and picks
 * per-column value converters from column metadata. buildResult then sends each command kind down
 * its own path: the INSERT forms write rows through that mapping, CREATE and a few other commands
 * run in the cache directly, and anything else is prepared and executed by the cache. The insert
 * paths read columnMapping, converters and tableRef, so bindTable has to run first.
 */
package NorriTix;

import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import rssbus.RSBException;

class CacheAwareStatement extends AbstractRowSource {
	/**
	 * Cache-side columns of the target table, fetched in bindTable; the insert paths put each
	 * value at the slot this mapping gives for its column name, and store nothing while it is
	 * unset.
	 */
	private ColumnMapping columnMapping;
	/**
	 * One slot per select-list column, filled only for string literals whose column metadata is
	 * numeric or date-like; null slots make convertValue fall back to the literal's own string.
	 */
	private ValueConverter converters[];
	/**
	 * Target table; bindTable keeps its catalog and schema but replaces the name with the unquoted
	 * statement table name.
	 */
	private TableRef tableRef;

	@Override
	public void prepare() throws Exception {
		validateConnection();
		clearResults();
		// tableRef must be set before bindTable, which rebuilds it from this catalog and schema.
		tableRef = getTableRef();
		bindTable();
		preparedStatement = new SequencedSource(connection, new SequencedItem(request, 1));
	}

  @Override
  protected void bindTable()
    throws Exception
  {
    // With no statement nothing is rebound, so columnMapping and converters keep their previous
    // values, which are null on first use.
    if (request.getStatement() == null) return;
    String table;
    if (null != (table = request.getStatement().getTableName()))
    {
      String alias = SqlTypes.unquote(table);
      tableRef = new TableRef(tableRef.getCatalog(), tableRef.getSchema(), alias);

      // The LastResultInfo table is created with no columns the first time it is referenced, so
      // later cache calls on it find a table.
      if (StringUtils.equalsIgnoreCase("LastResultInfo", alias)) {
        TableStore cache = connection.getProperties().getTableStore();

        if (cache.getColumns(tableRef) == null)
          cache.createTable(tableRef, new ColumnInfo[0]);
      }

      QueryRequest queryRequest = (QueryRequest)request.clone();
      queryRequest.getStatement().setTable(tableRef);
      // From here on, buildResult and the insert paths see a statement whose table is the rebuilt
      // tableRef.
      request = queryRequest;

      // Without a select list neither the mapping nor the converters are built here.
      if (request.getSelectList() == null) return;
      ResultCollector resultInfo = getResultInfo();
      ColumnDefList columns = request.getSelectList().getColumns();
      int columnCount = columns.size();
      converters = new ValueConverter[columnCount];
      columnMapping = connection.getLocalCache().getColumnMapping(tableRef, true);
      for (int i = 0; i < columnCount; ++i) {
        BaseNamedItem column = (BaseNamedItem)columns.get(i);

        // Every select-list column is added to the mapping, parameters and non-string values
        // included, before the converter checks below.
        columnMapping.addColumn(column);

        // Parameters get their value only at execution, and non-string literals need no parsing,
        // so neither gets a converter.
        if (column.isParameter()) {
          continue;
        }

        if (!(column.getParams().getValue() instanceof String)) {
          continue;
        }

        // With no metadata, because getResultInfo returned null, or an unknown column name, the
        // literal is later stored as its plain string.
        if ((resultInfo != null) && 
          (resultInfo.hasColumn(column.getName())))
        {
          ColumnInfo colInfo = resultInfo.find(column.getName());

          int dataType = colInfo.getDataType();

          // DECIMAL, DOUBLE, FLOAT, TIMESTAMP and DATE string values need conversion
          if (Types.DECIMAL == dataType || Types.DOUBLE == dataType || Types.FLOAT == dataType || Types.TIMESTAMP == dataType || Types.DATE == dataType) {
            // The column's decimal-digit count is passed as the scale, together with the
            // connection's date formatter and time zone.
            int scale = colInfo.getDecimalDigits();
            converters[i] = new ValueConverter(this.connection.getDateFormatter(), this.connection.getTimeZone(), dataType, scale);
          }
        }
      }
    }
  }

  @Override
  protected ExecutionOptions buildResult()
    throws Exception
  {
    LocalCache cache = connection.getLocalCache();
    BaseStatement cmd = request.getStatement();

    // INSERT forms are told apart in this order: one fed by a query, then UPSERT, then one without
    // a column list, then an ordinary single-row INSERT. An UPSERT that has a query therefore
    // takes the bulk path.
    if (cmd instanceof InsertCommand) {
      if (((InsertCommand)cmd).getQuery() != null)
      {
        return executeBulkInsert((InsertCommand)cmd, columnMapping);
      }
      if (cmd.getType() == OperationType.UPSERT) {
        return executeUpsert((InsertCommand)cmd);
      }
      if (cmd.getColumns().size() == 0) {
        return executeValues((InsertCommand)cmd, columnMapping);
      }

      return executeInsert((InsertCommand)cmd, columnMapping);
    }

    if (cmd instanceof CreateTableCommand) {
      cache.executeStatement(cmd, parameters);
      // Create commands report an update count of 0, a DELETE the rows the cache deleted.
      return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
    }
    if (cmd instanceof InSubquery) {
      // For InSubquery, the update count is the row count of the result the cache returns.
      return new ResultSetBuilder(connection, null).setUpdateCount(cache.executeStatement(cmd, parameters).getRowCount()).build();
    }
    if (cmd instanceof CreateObjectCommand) {
      cache.executeStatement((CreateObjectCommand)cmd, parameters);
      return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
    }

    // Any other command is prepared with the current parameters, kept in preparedStatement, and
    // then executed with control.
    preparedStatement = cache.prepare(new SequencedItem(request, parameters, null, null));

    return cache.execute(preparedStatement, parameters, control);
  }

  /**
   * Stores one row that has a slot for every mapped column; columns the INSERT does not name stay
   * null. For example, with mapping (A, B, C), INSERT (C, A) VALUES (?, 5) fills slot 2 from the
   * first parameter and slot 0 from 5, and leaves slot 1 null. With no mapping nothing is stored,
   * but the update count is still 1.
   */
  private ExecutionOptions executeInsert(InsertCommand cmd, ColumnMapping columnMapping)
    throws Exception
  {
    if (columnMapping != null)
    {
      ColumnDefList columns = cmd.getColumns();
      int parameterIndex = 0;

      Vector values = new Vector(columnMapping.size());
      values.setSize(columnMapping.size());

      for (int col = 0; col < columns.size(); ++col)
      {
        BaseNamedItem column = (BaseNamedItem)columns.get(col);

        int dstIndex = columnMapping.indexOf(column.getName());
        String value = null;
        if (column.isParameter()) {
          // Parameters are consumed in the order their columns appear; running out of them, or
          // meeting a null entry, stops the insert with the parameter's name in the message.
          if (parameterIndex >= parameters.size()) {
            throw new RSBException("CDataStatement", ExceptionFactory.format("Unable to bind the parameter: {0}.", new Object[] { ((ColumnRef)column.getParentItem()).getParameterName() }));
          }
          Parameter param = parameters.get(parameterIndex++);

          if (param == null) {
            throw new RSBException("CDataStatement", ExceptionFactory.format("Unable to bind the parameter: {0}.", new Object[] { ((ColumnRef)column.getParentItem()).getParameterName() }));
          }
          // Parameter values are formatted to text with the connection's format settings and the
          // default locale, so each stored value here is a string.
          value = AlgorithmParams.format(param.getValue(), null, connection.getFormatSettings(), Locale.getDefault());
        } else {
          value = convertValue(column, col);
        }
        // An explicit NULL is stored as the NULL_VALUE marker, so it differs from a column the
        // INSERT did not name, whose slot stays null.
        values.set(dstIndex, value == null ? SpecialValues.NULL_VALUE : value);
      }
      columnMapping.addRow(values);
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(1).build();
  }

  /**
   * An INSERT whose values are not in its column list (several rows, or no column names): each
   * row of its VALUES is stored, by the columns it names or else by position.
   */
  private ExecutionOptions executeValues(InsertCommand cmd, ColumnMapping columnMapping)
    throws Exception
  {
    // With no mapping nothing is stored and the count is reported as 1. Otherwise the count is the
    // number of rows added; for example, VALUES (1, 2), (3, 4) gives 2.
    int count = columnMapping == null ? 1 : 0;
    if (columnMapping != null)
    {
      ColumnDefList<String> columns = cmd.getColumnNames();
      // Named columns are added first so that indexOf below finds each of them.
      for (int i = 0; i < columns.size(); ++i) {
        columnMapping.addColumn(columns.get(i));
      }
      // Parameters are bound by the context in the order they stand in.
      RequestContext ctx = new RequestContext(connection, parameters, cmd);

      for (AbstractKeyParameter[] row : cmd.getValues())
      {
        Vector values = new Vector(columnMapping.size());
        values.setSize(columnMapping.size());

        for (int col = 0; col < row.length; ++col)
        {
          // Without a column list, values go by position: the first value to slot 0, the second to
          // slot 1, and so on.
          int dstIndex = columns.size() > 0 ? columnMapping.indexOf(columns.get(col)) : col;
          // Values are evaluated in the context, so unlike executeInsert they may be objects other
          // than strings.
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
    // The cached table's columns, looked up by table name alone, supply the names when the UPSERT
    // lists none: value k takes the remarks of column k.
    ColumnInfo[] have = cache.getColumns(null, null, tableRef.getTableName());
    RequestContext ctx = new RequestContext(connection, parameters, cmd);
    java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
    // Every row is evaluated before any column is described.
    for (AbstractKeyParameter[] row : cmd.getValues()) {
      Object[] values = new Object[row.length];
      for (int col = 0; col < row.length; ++col) {
        values[col] = ctx.evaluate(row[col], null);
      }
      rows.add(values);
    }
    // The column count and each column's type (through ColumnMapping.typeOf) come from the first
    // row only; an empty VALUES gives no columns.
    ColumnInfo[] columns = new ColumnInfo[rows.isEmpty() ? 0 : rows.get(0).length];
    for (int col = 0; col < columns.length; ++col) {
      String name = names.size() > 0 ? names.get(col) : have[col].getRemarks();
      Object value = rows.get(0)[col];
      columns[col] = new ColumnFilter(col, "", "", "", "", name, name, ColumnMapping.typeOf(value), 0, 0, 0, 0, false, false, false, true, true,
          false, false, null, null, null);
    }
    // The evaluated rows are wrapped as an in-memory result set and handed to UpsertStatement with
    // the target table; its update count becomes this statement's.
    QueryResult result = new UpsertStatement(cache, connection.getLogger(), 0).executeQuery(new InMemoryResultSet(connection, columns, rows), tableRef,
        columns, null, new QueryOptions());
    return new ResultSetBuilder(connection, null).setUpdateCount(result.getUpdateCount()).build();
  }

  private ExecutionOptions executeBulkInsert(InsertCommand cmd, ColumnMapping columnMapping)
    throws Exception
  {
    // Rows come from running the INSERT's query as a SELECT through a QueryConnector on the same
    // connection, with the same parameters and control. With no mapping, the query is not run and
    // the count is 0.
    int count = 0;
    if (columnMapping != null)
    {
      KeyMaterial driver = cmd.getQuery();
      QueryConnector stmt = new QueryConnector(connection, connection.getProviderName());
      ExecutionOptions rows = 
        stmt.execute(stmt.prepare(new SequencedItem(new QueryRequest(null, driver, OperationType.SELECT), parameters, null, null)), parameters, control);

      // Each fetched row counts once; columns are expanded and added to the mapping again for
      // every row, before that row's values are placed.
      while (rows.next()) {
        int colIdx = 0;
        ColumnDefList columns = expandColumns(driver);
        // a column the table lacks is added to it, as an INSERT's named columns are
        for (int col = 0; col < columns.size(); ++col)
          columnMapping.addColumn((BaseNamedItem)columns.get(col));

        Vector values = new Vector(columnMapping.size());
        values.setSize(columnMapping.size());
        for (int col = 0; col < columns.size(); ++col)
        {
          BaseNamedItem column = (BaseNamedItem)columns.get(col);
          // The i-th value of the query row goes to the slot of the i-th expanded column, so the
          // query's column order must match the expansion.
          int dstIndex = columnMapping.indexOf(column.getName());
          // 12 is java.sql.Types.VARCHAR
          values.set(dstIndex, (String)rows.getValue(colIdx++, Types.VARCHAR));
        }
        columnMapping.addRow(values);
        count++;
      }
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(count).build();
  }

	/**
	 * Column metadata for the target table, read with the cached, refresh and strict options set
	 * to true, false and false. A failure is logged and gives null, and bindTable then builds no
	 * converters.
	 */
	private ResultCollector getResultInfo(){
		String alias = tableRef.getTableName();
		if(alias != null)
			alias = SqlTypes.unquote(alias);
		MetadataOptions metadataOptions = new MetadataOptions();
		metadataOptions.cached = true;
		metadataOptions.refresh = false;
		metadataOptions.strict = false;

		try {
			return new ResultCollector(connection.getColumnMetadata(tableRef.getCatalog(), tableRef.getSchema(), alias, metadataOptions));

		} catch (Exception e) {
			connection.logMessage(StringUtils.describe(e), 1, "META", "Cache ");
		}
		return null;
	}

  /**
   * Text to store for a literal: null for a NULL literal, which the caller turns into NULL_VALUE;
   * the converter's output for a string literal when one exists at this position; otherwise the
   * literal's own string form.
   */
  private String convertValue(BaseNamedItem item, int column) throws Exception {
    AlgorithmParams ap = item.getParams();
    Object obj = ap.getValue();
    DataType dt = ap.getType();
    if (dt == DataType.NULL) {
      return null;
    }
    if ((obj instanceof String) && 
      (converters[column] != null)) {
      return converters[column].convert((String)obj);
    }

    return ap.getString(null);
  }

  /**
   * Copies the query's column list, replacing each star with one column per table column, named by
   * its remarks. For a cached source table, the star expands to the columns of this statement's
   * target mapping; otherwise the connection's column list for the source table is used.
   */
  private ColumnDefList<BaseNamedItem> expandColumns(KeyMaterial driver)
    throws Exception
  {
    ColumnDefList ret = new ColumnDefList();
    ColumnDefList columns = driver.getColumns();
    for (int i = 0; i < columns.size(); ++i) {
      BaseNamedItem column = (BaseNamedItem)columns.get(i);
      if (column instanceof StarColumn)
      {
        ColumnInfo[] cols;
        if (DataTypeMapper.isCachedTable(connection, driver.getTableName()))
        {
          cols = columnMapping.getColumns();
        }
        else {
          TableRef src = driver.getTable();
          cols = connection.getTableColumns(src.getCatalog(), src.getSchema(), src.getTableName());
        }
        for (ColumnInfo col : cols)
          ret.add(new AliasedExpr(col.getRemarks()));
      }
      else
      {
        ret.add(column);
      }
    }
    return ret;
  }
}
