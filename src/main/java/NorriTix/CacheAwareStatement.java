package NorriTix;

import java.util.Locale;
import java.util.Vector;

import rssbus.RSBException;

/**
 * Statement over the local cache. Inserts write rows into the cached table's column mapping,
 * create and subquery commands go to the cache, and other queries are prepared and run by the
 * cache.
 */
class CacheAwareStatement extends AbstractRowSource {
	private ColumnMapping columnMapping;
	private ValueConverter converters[];

	@Override
	public StatementHandle prepare() throws Exception {
		checkOpen();
		clearResults();
		bindTable();
		preparedQuery = new CachedQuery(connection, new SequencedItem(request, 1));
		return null;
	}

  @Override
  protected void bindTable()
    throws Exception
  {
    // Without a statement or table name nothing is bound, and columnMapping stays null.
    // executeInsert then stores nothing but still reports one updated row.
    if (request.getStatement() == null) return;
    String table;
    if (null != (table = request.getStatement().getTableName()))
    {
      String alias = IdentifierUtils.normalize(table);
      tableRef = new ColumnRef2(tableRef.getCatalog(), tableRef.getSchema(), alias);

      // The LastResultInfo entry is initialised in the result-info cache on first reference.
      if (StringUtils.isEqual("LastResultInfo", alias)) {
        ResultInfoCache cache = connection.getResultInfoCache();

        if (!cache.contains("LastResultInfo"))
          cache.initialize();
      }

      QueryRequest queryRequest = (QueryRequest)request.clone();
      queryRequest.getStatement().setTable(tableRef);
      request = queryRequest;

      if (request.getSelectList() == null) return;
      ResultCollector resultInfo = getResultInfo();
      ColumnDefList columns = request.getSelectList().getColumns();
      int columnCount = columns.size();
      // converters is indexed like the select list. A null slot means the value is stored without
      // conversion.
      converters = new ValueConverter[columnCount];
      columnMapping = connection.getProvider().getLocalCache().getColumnMapping(tableRef, true);
      for (int i = 0; i < columnCount; ++i) {
        BaseNamedItem column = (BaseNamedItem)columns.get(i);

        // Every column is registered in the mapping, including parameters, before the filters
        // below skip some of them.
        columnMapping.addColumn(column);

        if (column.isParameter()) {
          continue;
        }

        if (!(column.getValue().getValue() instanceof String)) {
          continue;
        }

        // Conversion is set up only when metadata exists and names the column. A metadata lookup
        // failure gives null here, so no converters are created.
        if ((resultInfo != null) && 
          (resultInfo.hasColumn(column.getName())))
        {
          ColumnInfo colInfo = resultInfo.getColumn(column.getName());

          int dataType = colInfo.getDataType();

          // DECIMAL, DOUBLE, FLOAT, TIMESTAMP and DATE string values need conversion
          if (3 == dataType || 8 == dataType || 6 == dataType || 93 == dataType || 91 == dataType) {
            int scale = colInfo.getScale();
            converters[i] = new ValueConverter(this.connection.getDateFormat(), this.connection.getTimeZone(), dataType, scale);
          }
        }
      }
    }
  }

  @Override
  protected ExecutionOptions execute()
    throws Exception
  {
    LocalCache cache = connection.getProvider().getLocalCache();
    BaseStatement cmd = request.getStatement();

    // An INSERT with a SELECT source copies the query's rows, and a plain INSERT stores one row.
    if (cmd instanceof InsertCommand) {
      if (((InsertCommand)cmd).getSelectQuery() != null)
      {
        return executeBulkInsert((InsertCommand)cmd, columnMapping);
      }

      return executeInsert((InsertCommand)cmd, columnMapping);
    }

    if (cmd instanceof CreateTableCommand) {
      cache.executeCreateTable((CreateTableCommand)cmd);
      // Create and subquery commands report an update count of 0.
      return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
    }
    if (cmd instanceof InSubquery) {
      cache.executeInSubquery((InSubquery)cmd);
      return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
    }
    if (cmd instanceof CreateObjectCommand) {
      cache.executeCreateObject((CreateObjectCommand)cmd);
      return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
    }

    preparedQuery = cache.prepare(new SequencedItem(request, queryId, null, null));

    return cache.execute(preparedQuery, parameters, options);
  }

  private ExecutionOptions executeInsert(InsertCommand cmd, ColumnMapping columnMapping)
    throws Exception
  {
    if (columnMapping != null)
    {
      ColumnDefList columns = cmd.getColumns();
      int parameterIndex = 0;

      // The row is sized to the full mapping. Columns not named in the INSERT stay null, while
      // named columns whose value is null get CacheValues.NULL_VALUE.
      Vector values = new Vector(columnMapping.size());
      values.setSize(columnMapping.size());

      for (int col = 0; col < columns.size(); ++col)
      {
        BaseNamedItem column = (BaseNamedItem)columns.get(col);

        int dstIndex = columnMapping.indexOf(column.getName());
        String value = null;
        if (column.isParameter()) {
          // Parameters are used in column order. Running out of parameters, or meeting a null one,
          // throws before the row is added.
          if (parameterIndex >= parameters.size()) {
            throw new RSBException("CDataStatement", ErrorFactory.format("Unable to bind the parameter: {0}.", new Object[] { ((ColumnRef)column.getExpression()).getText() }));
          }
          Parameter param = parameters.get(parameterIndex++);

          if (param == null) {
            throw new RSBException("CDataStatement", ErrorFactory.format("Unable to bind the parameter: {0}.", new Object[] { ((ColumnRef)column.getExpression()).getText() }));
          }
          value = AlgorithmParams.format(param.getValue(), null, connection.getFormatSettings(), Locale.getDefault());
        } else {
          value = convertValue(column, col);
        }
        values.set(dstIndex, value == null ? CacheValues.NULL_VALUE : value);
      }
      columnMapping.addRow(values);
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(1).build();
  }

  private ExecutionOptions executeBulkInsert(InsertCommand cmd, ColumnMapping columnMapping)
    throws Exception
  {
    if (columnMapping != null)
    {
      KeyMaterial driver = cmd.getSelectQuery();
      QueryExecutor stmt = new QueryExecutor();
      ExecutionOptions rows = 
        stmt.prepare(connection, new QueryRequest(driver))
        .execute(parameters);

      // Columns are expanded again for each row. A star becomes the cached mapping's columns for a
      // cached table, and otherwise the source table's metadata columns.
      while (rows.next()) {
        int colIdx = 0;
        ColumnDefList columns = expandColumns(driver);

        Vector values = new Vector(columnMapping.size());
        values.setSize(columnMapping.size());
        for (int col = 0; col < columns.size(); ++col)
        {
          BaseNamedItem column = (BaseNamedItem)columns.get(col);
          int dstIndex = columnMapping.indexOf(column.getName());
          // 12 is java.sql.Types.VARCHAR
          values.set(dstIndex, (String)rows.getValue(colIdx++, 12));
        }
        columnMapping.addRow(values);
      }
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(1).build();
  }

	private ResultCollector getResultInfo(){
		String alias = tableRef.getTable();
		if(alias != null)
			alias = IdentifierUtils.normalize(alias);
		MetadataOptions metadataOptions = new MetadataOptions();
		// Reads cached metadata without refreshing, in non-strict mode. Any failure is logged at
		// level 1 and returns null.
		metadataOptions.cached = true;
		metadataOptions.refresh = false;
		metadataOptions.strict = false;

		try {
			return new ResultCollector(connection.getColumnMetadata(tableRef.getCatalog(), tableRef.getSchema(), alias, metadataOptions));

		} catch (Exception e) {
			connection.log(StringUtils.getMessage(e), 1, "META", "Cache ");
		}
		return null;
	}

  private String convertValue(BaseNamedItem item, int column) throws Exception {
    AlgorithmParams ap = item.getValue();
    Object obj = ap.getValue();
    DataType dt = ap.getType();
    // A NULL-typed value gives null whatever the object holds.
    if (dt == DataType.NULL) {
      return null;
    }
    if ((obj instanceof String) && 
      (converters[column] != null)) {
      return converters[column].convert((String)obj);
    }

    return ap.asString(null);
  }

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
        if (DataTypeMapper.isCachedTable(driver.getTableName()))
        {
          cols = columnMapping.getColumns();
        }
        else {
          ColumnRef2 src = driver.getTableRef();
          cols = connection.getColumnInfos(src.getCatalog(), src.getSchema(), src.getTable());
        }
        for (ColumnInfo col : cols)
          ret.add(new ColumnRefValue(col.getName()));
      }
      else
      {
        ret.add(column);
      }
    }
    return ret;
  }
}
