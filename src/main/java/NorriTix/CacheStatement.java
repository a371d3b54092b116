/*
 * Runs one cache command from a parsed query context: transaction begin, commit or rollback, a
 * table rename, copying a query's rows into a cache table through a BulkTransfer, or fetching
 * deleted rows. Transfer settings are built from the connection's cache settings in prepare and
 * dropped by setQuery, so each new query gets fresh settings. validate reads those settings for
 * parsed statements, so prepare must run first. open picks the connection: either a shared
 * transaction connection or one this statement opens and later closes. Open transactions live in a
 * static table shared by every instance and guarded by synchronizing on it. Copy and delete
 * operations end with a one-row status result.
 */
package NorriTix;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public class CacheStatement extends BaseCacheStatement {
  /**
   * These four names label the status row built in executeStoredProc. That method spells the same
   * names as literals, so a rename must be made in both places.
   */
  public static final String LAST_RECORD_MAX_TIME_COLUMN = "LAST_RECORD_MAX_TIME";
  public static final String AFFECTED_ROWS_COLUMN = "AFFECTED_ROWS";
  public static final String LAST_ERROR_CODE_COLUMN = "LAST_ERROR_CODE";
  public static final String LAST_ERROR_MESSAGE_COLUMN = "LAST_ERROR_MESSAGE";

  /**
   * Maps a normalized transaction id to a connection opened with autocommit off. beginTransaction
   * adds entries and commitTransaction or rollbackTransaction removes them. Every access locks
   * this table, so all instances in the process see the same transactions.
   */
  public static final Hashtable<String, DbConnection> transactions;

  /**
   * initOptions writes the same literal into the cache settings when their temp table name is
   * empty.
   */
  private static final String TEMP_TABLE_NAME = "cdata_cache_temporary_table";

  static {
    transactions = new Hashtable();
  }


  /**
   * Stays null until initOptions builds it, and is set back to null by setQuery.
   */
  public TransferOptions options;

  /**
   * When set, this connection wins over bulkTransfer in both getBulkTransfer and getDataAccess.
   * open replaces it with the transaction's connection whenever the query names a transaction.
   */
  private DbConnection dataAccess;
  /**
   * When set, executeQuery runs the source query on this connection, and selectFromCache reads
   * column metadata from it.
   */
  private DbConnection secondaryAccess;
  /**
   * Holds the connection opened by open() for non-transaction queries. This statement owns it, and
   * close() shuts it down.
   */
  private BulkTransfer bulkTransfer;
  private TransferListener rowFilter;
  private ColumnDefList<ColumnDef2> listeners;
  /**
   * Holds one ResultCollector per normalized full table name. Entries are built on first use and
   * reused on later executions of this instance.
   */
  private Hashtable<String, ResultCollector> resultCache;


  public CacheStatement() {
    this(true);
  }

  /**
   * isCache is stored as checkPermission. When it is true, validate requires
   * provider.supports(128) before any other check.
   */
  public CacheStatement(boolean isCache) {
    resultCache = new Hashtable();
    this.checkPermission = isCache;
  }


  public void setDataAccess(DbConnection v) {
    dataAccess = v;
  }

  public void setSecondaryAccess(DbConnection v) {
    secondaryAccess = v;
  }

  public void setRowFilter(TransferListener v) {
    rowFilter = v;
  }

  public void setListeners(ColumnDefList<ColumnDef2> v) {
    listeners = v;
  }

  @Override
  public void setQuery(QueryRequest qr) {
    super.setQuery(qr);

    // Clearing the options makes the next prepare rebuild them from the new query's context,
    // because initOptions does nothing while options is non-null.
    options = null;
  }


  @Override
  public void prepare() throws Exception {
    // Runs after the base preparation so that connection and queryRequest are already in place
    // when initOptions reads them.
    super.prepare();

    initOptions();
  }


  @Override
  public void close() throws Exception {
    // Only the connection this statement opened is closed here. A transaction connection held in
    // dataAccess is left open, because commit or rollback closes it.
    if (bulkTransfer instanceof DbConnection) ((DbConnection) bulkTransfer).close();
    // Clearing the field lets a later open() create a fresh connection, since open only creates
    // one while bulkTransfer is null.
    bulkTransfer = null;

    super.close();
  }


  @Override
  protected void validate() throws Exception {
    super.validate();

    if (checkPermission) {
      if (!provider.supports(128)) {
        throw ExceptionFactory.create("CacheStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {"CACHE"});
      }
    }

    if (queryRequest == null) throw ExceptionFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] {"<NULL>"});

    if (queryRequest.getContext() == null) throw ExceptionFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] {queryRequest.getText()});

    QueryContext contexts = queryRequest.getContext();

    BaseStatement stmt = contexts.getStatement();

    // A statement-less context is valid only for rename or for begin/commit/rollback. Every other
    // case must carry a statement.
    if (stmt == null) {
      if ((!contexts.isRename()) && (!contexts.isTransactionCommand())) {
        throw ExceptionFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] {queryRequest.getText()});
      }
    } else if (!(stmt instanceof DeletedStatement) && (!(stmt instanceof SelectListSource) || (((SelectListSource) stmt).getTables().size() != 1) || (stmt instanceof SpecialListStatement))) {
      if (!(contexts.getStatement() instanceof RawTextStatement)) {
        throw ExceptionFactory.create("ExecutionException", "Unsupported cache query: {0}", new Object[] {getFormatter().formatStatement(stmt)});
      }
    } else {
      // Batch size must be at least 1. When this statement owns the transaction, transaction size
      // may be -1 or larger.
      if (this.options.batchSize < 1) throw new Exception(ExceptionFactory.format("Invalid batch size: [{0}]", Integer.valueOf(this.options.batchSize)));

      if ((this.options.ownsTransaction) && (this.options.transactionSize < -1)) throw new Exception(ExceptionFactory.format("Invalid transaction size: [{0}]", Integer.valueOf(this.options.transactionSize)));
    }
  }


  @Override
  protected void open() throws Exception {
    QueryContext contexts = queryRequest.getContext();

    String transaction = contexts.getTransactionId();

    // Transaction commands skip this step, because beginTransaction opens its own connection and
    // commit and rollback use the stored one.
    if (!contexts.isTransactionCommand()) {
      if (StringUtils.isNullOrEmpty(transaction)) {
        // A new connection is opened only when none was supplied and none is already held. A
        // repeated open therefore reuses the existing connection.
        if ((dataAccess == null) && (bulkTransfer == null)) {
          DbConnection dac = connection.createDataAccess(true);
          // The connection is stored before it is opened, so close() can still find and close it
          // if dac.open() throws. The cast fails if the returned connection does not implement
          // BulkTransfer.
          bulkTransfer = (BulkTransfer) dac;
          dac.open();
        }
      } else {
        // Overrides any connection supplied through setDataAccess, so every statement inside a
        // transaction uses that transaction's connection.
        dataAccess = findTransaction(transaction);
        if (dataAccess == null)
          throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] {transaction});
      }
    }
  }


  @Override
  protected ExecutionOptions executeCore() throws Exception {
    QueryContext contexts = buildQueryContext(queryRequest.getContext());

    BaseStatement stmt = contexts.getStatement();

    String transaction = contexts.getTransactionId();

    // Registration happens before the try, so the finally block only runs once it has succeeded.
    // The name is non-null only when this call did the registering.
    String tempTable = ensureTempTable();

    try {
      // Transaction and rename commands are checked before the statement type, since they may
      // carry no statement at all.
      if (contexts.isBegin()) {
        return beginTransaction(transaction);
      }
      if (contexts.isCommit()) {
        return commitTransaction(transaction);
      }
      if (contexts.isRollback()) {
        return rollbackTransaction(transaction);
      }
      if (contexts.isRename()) {
        return renameTable(contexts.getTable(), contexts.getNewName());
      }

      if ((stmt instanceof SelectListSource)) return selectFromCache();
      if ((contexts.getStatement() instanceof RawTextStatement)) return selectFromCache();
      if ((stmt instanceof DeletedStatement)) return getDeleted();

      throw ExceptionFactory.create("CacheStatement", "Unsupported cache query: {0}", new Object[] {getFormatter().formatStatement(contexts.getStatement())});
    } finally {
      // Does nothing when ensureTempTable returned null, meaning the job was registered by an
      // earlier call.
      dropTempTable(tempTable);
    }
  }


  @Override
  protected ExecutionOptions processResult(ExecutionOptions options) throws Exception {
    // The parameter shadows the options field. It holds the execution result, not the transfer
    // settings.
    long affected = options.getRowCount();

    if (this.queryRequest.getContext() != null) {
      this.connection.logMessage(LocalizedMessages3.formatMessage("Cache: {0} rows inserted or updated.", Long.valueOf(affected)), 1, "META", "Cache ");

    } else if (this.connection.isAuditEnabled()) {
      AppAttributeUtil.recordExecution(this.connection, this.queryRequest, this.fetchMode, affected, this.auditInfo);
    }

    options = super.processResult(options);

    // The event fires after the base processing, so listeners receive the processed result.
    this.connection.getEventSink().onQueryExecuted(getCommand(), this.queryRequest, options);

    return options;
  }


  private void initOptions() {
    if (options == null) {
      // Without a connection, options stays null and is built on a later call.
      if (connection == null) return;
      ReplicationOptions cd = connection.getCacheManager().getCacheSettings();

      if (StringUtils.isNullOrEmpty(cd.tempTableName)) {
        // Writes the default back into the shared settings object, so later statements see the
        // filled-in name as well.
        cd.tempTableName = "cdata_cache_temporary_table";
      }

      QueryContext qc = queryRequest.getContext();

      if (qc == null) qc = new QueryContext(null);

      BaseStatement stmt = qc.getStatement();

      options = new TransferOptions();

      // Schema-only wins over the statement type. Otherwise KeyMaterial or raw text gives 3, a
      // deleted-rows query gives 4, and anything else gives 0.
      if (qc.isSchemaOnly())
        options.transferMode = 1;

      else if (((stmt instanceof KeyMaterial)) || ((stmt instanceof RawTextStatement)))
        options.transferMode = 3;
      else if ((stmt instanceof DeletedStatement)) {
        options.transferMode = 4;
      } else {
        options.transferMode = 0;
      }

      // With alterSchema on and keepSchema off, the flags start at 58. Adding drop-existing below
      // gives 58 | 1 = 59.
      if ((qc.isKeepSchema()) || (!cd.alterSchema)) {
        options.tableFlags = 0;
      } else {
        options.tableFlags = 58;
      }

      if ((qc.isDropExisting()) || (cd.dropExisting)) {
        options.tableFlags |= 1;
      }

      options.dataFlags = 0;

      // Each setting adds its own bit: truncate 1, replace 2, include deleted 4. With all three
      // on, dataFlags is 7.
      if ((qc.isTruncate()) || (cd.truncateTableData)) {
        options.dataFlags |= 1;
      }

      if (cd.replaceRows) {
        options.dataFlags |= 2;
      }

      if (cd.includeDeleted) {
        options.dataFlags |= 4;
      }

      // Key columns take precedence over index columns when both are enabled.
      if (cd.useKeyColumns) {
        options.keyMode = 1;
      } else if (cd.useIndexColumns) {
        options.keyMode = 2;
      } else {
        options.keyMode = 0;
      }

      options.finished = false;
      options.batchSize = cd.batchSize;
      options.transactionSize = cd.transactionSize;
      options.commandTimeout = cd.commandTimeout;

      // Left null so that ensureTempTable registers a new job on the first execution.
      options.jobId = null;
      options.normalizeColumnNames = (!cd.preserveColumnNames);
      options.maxColumnNameLength = cd.columnNameMaxSize;

      // A query without a transaction id owns its own transaction. validate checks transactionSize
      // only in that case.
      options.ownsTransaction = StringUtils.isNullOrEmpty(qc.getTransactionId());
      options.errorMode = (cd.continueOnError ? 1 : 0);
      options.trackingLevel = cd.trackingLevel;
      options.retryCount = cd.retryCount;
      options.enabled = true;
      options.tempTableName = cd.tempTableName;
      options.logInterval = cd.logInterval;
      options.schemaName = cd.schemaName;

      options.catalogName = cd.catalogName;
      options.keyColumns = cd.keyColumns;
      options.deleteMode = cd.deletionBehavior;
    }
  }


  // Sets up the cache configuration for the query; the context itself is returned unchanged.
  private QueryContext buildQueryContext(QueryContext qc) throws Exception {
    CacheSetup cs = new CacheSetup();
    cs.setSource(connection.getCacheSource());
    cs.setTarget(connection.getCacheTarget());
    cs.setFlags(7);
    cs.setQuery(new QueryRequest(null, qc, OperationType.CACHE));

    return qc;
  }


  /**
   * The membership check and the insert happen under one lock, so two concurrent begins with the
   * same id cannot both succeed. If open or setAutoCommit throws, nothing is stored. Ids are
   * normalized with normalizeKey, the same way commit, rollback and findTransaction normalize
   * them.
   */
  private ExecutionOptions beginTransaction(String transaction) throws Exception {
    if (StringUtils.isNullOrEmpty(transaction)) {
      throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
    }
    synchronized (transactions) {
      String key = StringUtils.normalizeKey(transaction);
      if (transactions.containsKey(key)) {
        throw ExceptionFactory.create("ExecutionException", "Transaction [{0}] is already open.", new Object[] {transaction});
      }

      DbConnection dac = connection.createDataAccess(true);
      dac.open();
      dac.setAutoCommit(false);

      transactions.put(key, dac);
    }

    if (logger != null) {
      logger.log(3, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", "The transaction '" + transaction + "' is opened.", "SQL ", "Transc");
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
  }


  /**
   * Commits, closes and then removes the entry. If commit or close throws, the entry stays in the
   * table.
   */
  private ExecutionOptions commitTransaction(String transaction) throws Exception {
    if (StringUtils.isNullOrEmpty(transaction)) {
      throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
    }
    synchronized (transactions) {
      String key = StringUtils.normalizeKey(transaction);
      if (!transactions.containsKey(key)) {
        throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] {transaction});
      }

      DbConnection dac = transactions.get(key);
      dac.commit();
      dac.close();

      transactions.remove(key);
    }

    if (logger != null) {
      logger.log(3, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", "The transaction '" + transaction + "' is committed.", "SQL ", "Transc");
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
  }


  /**
   * Mirrors commitTransaction but calls rollback. A failing rollback or close likewise leaves the
   * entry in place.
   */
  private ExecutionOptions rollbackTransaction(String transaction) throws Exception {
    if (StringUtils.isNullOrEmpty(transaction)) {
      throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
    }
    synchronized (transactions) {
      String key = StringUtils.normalizeKey(transaction);
      if (!transactions.containsKey(key)) {
        throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] {transaction});
      }

      DbConnection dac = transactions.get(key);
      dac.rollback();
      dac.close();

      transactions.remove(key);
    }

    if (logger != null) {
      logger.log(3, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", "The transaction '" + transaction + "' is rollbacked.", "SQL ", "Transc");
    }

    return new ResultSetBuilder(connection, null).setUpdateCount(0).build();
  }


  /**
   * Renders an InsertStatement that targets the original table and uses a SubQuerySource over the
   * new name. It runs on getDataAccess(), which is the transaction connection or the one opened by
   * open. Failures are logged and rethrown unchanged.
   */
  private ExecutionOptions renameTable(TableRef originalName, String newName) throws Exception {
    if ((originalName == null) || (StringUtils.isNullOrEmpty(originalName.getTableName())) || (StringUtils.isNullOrEmpty(newName))) {
      throw new Exception("Cannot rename table without original name and new name");
    }

    SubQuerySource source = new SubQuerySource(new TableRef(newName));
    InsertStatement insertStatement = new InsertStatement(null);
    insertStatement.setSource(source);
    insertStatement.setTable(originalName);

    SqlBuilder builder = SqlBuilder.create();
    builder.append(insertStatement);

    SequencedItem item = new SequencedItem(QueryRequest.fromSql(builder.getSql()), 1, null, null);

    if (logger != null) {
      logger.log(4, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "EXEC" + "|" + "Orignl" + "] ", "Executing SQL: '" + item.getOwner().getText() + "'.", "EXEC", "Orignl");
    }

    ExecutionOptions execution = null;
    try {
      statementHandle = getDataAccess().prepare(item);
      execution = getDataAccess().execute(statementHandle, new ParameterList(), 0);

      if (logger != null) {
        logger.log(3, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "EXEC" + "|" + "Orignl" + "] ", "Executed SQL: '" + item.getOwner().getText() + "'.", "EXEC", "Orignl");
      }

    } catch (Exception e) {
      if (logger != null) {
        logger.log(1, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", "Error: " + StringUtils.describe(e), "SQL ", "Transc");
      }

      throw e;
    }

    return execution;
  }


  /**
   * Without a secondary connection, the query runs through a locally built statement. Original SQL
   * goes through an UnparsedStatement. Other SQL is parsed by QueryFactory and, when the result is
   * a QueryCommandBase, switched to cache mode 1.
   */
  private ExecutionOptions executeQuery(String query, ParameterList parameters, int options, boolean isOriginalSQL) throws Exception {
    if (this.secondaryAccess == null) {
      AbstractRowSource base;
      if (isOriginalSQL) {
        base = new UnparsedStatement();
        base.setConnection(this.connection);
        base.setQuery(new QueryRequest(query, null, OperationType.UNPARSED));
        base.setCommandType(1);
        base.prepare();
      } else {
        QueryFactory factory = new QueryFactory();
        base = factory.create(this.connection, 1, query);

        if ((base instanceof QueryCommandBase)) ((QueryCommandBase) base).setCacheMode(1);
      }
      base.setFetchMode(options);

      // the steps after the licence check, which the CACHE statement has passed
      base.setParameters(parameters);
      base.initialize();
      return base.transform(base.buildResult());
    }

    if (isOriginalSQL) {
      // Original SQL is wrapped as an UNPARSED request so the secondary connection receives the
      // text as written. Other SQL goes through QueryRequest.fromSql.
      this.statementHandle = this.secondaryAccess.prepare(new SequencedItem(new QueryRequest(query, null, OperationType.UNPARSED), 1));
    } else {
      this.statementHandle = this.secondaryAccess.prepare(new SequencedItem(QueryRequest.fromSql(query), 1));
    }

    return this.secondaryAccess.execute(this.statementHandle, parameters, options);
  }


  /**
   * Runs the source query, then wraps the result layer by layer, and hands the outermost layer to
   * the bulk transfer. The layers, in order, are CachedResultSet, TransformedResultSet,
   * SoftDeleteResultSet and LimitedResultSet, and each one is optional. The transfer outcome comes
   * back as the status row.
   */
  private ExecutionOptions selectFromCache() throws Exception {
    long start = System.currentTimeMillis();

    BulkTransfer transfer = getBulkTransfer();
    QueryContext qc = queryRequest.getContext();

    String query = null;
    int options = this.fetchMode;
    boolean isOriginalSQL = false;

    ResultCollector collector = null;
    boolean isCacheEnabled = this.options.hasFlag(1);

    BaseStatement stmt = qc.getStatement();

    boolean useTempTable = false;

    if ((stmt instanceof KeyMaterial)) {
      // For example, schema-only mode 1 forces fetch mode 2 in place of the statement's own fetch
      // mode.
      if (this.options.transferMode <= 1) {
        options = 2;
      }

      // A join or a table alias switches to the temp-table path. That path also skips the
      // per-table collector below.
      if ((((SelectListSource) stmt).getJoins() != null) && (((SelectListSource) stmt).getJoins().size() != 0) || (stmt.getTable().getAlias() != null)) {

        useTempTable = true;
      }

      if ((isCacheEnabled) && (!useTempTable)) {
        TableRef tableName = stmt.getTable();

        String key = StringUtils.normalizeName(tableName.getFullName());

        // Metadata comes from secondaryAccess when it is set, otherwise from the connection.
        // Either way it is fetched only once per table name for this instance.
        if (!this.resultCache.containsKey(key)) {
          if (this.secondaryAccess == null) {
            this.resultCache.put(key, new ResultCollector(this.connection.getTableColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTableName())));
          } else {
            this.resultCache.put(key, new ResultCollector(this.secondaryAccess.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTableName())));
          }
        }

        collector = this.resultCache.get(key);
      }

      SqlBuilder builder = SqlBuilder.create();
      builder.setDialect(this.connection.getDialect());
      builder.append(stmt);
      query = builder.getSql();
      isOriginalSQL = false;

    } else {
      // Anything that is not KeyMaterial is cast to RawTextStatement, and its text runs unchanged
      // as original SQL.
      query = ((RawTextStatement) stmt).getText();
      isOriginalSQL = true;
    }

    ExecutionOptions execution = executeQuery(query, this.parameters, options, isOriginalSQL);

    long preFill = System.currentTimeMillis();

    if (logger != null) {
      logger.log(2, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ", "Retrieving the live ResultSet is finished. Elapsed time: " + (preFill - start) + "ms", "SQL ", "Cache ");
    }

    // Wrapping is needed when caching is enabled, when trackingLevel is above 0, or when at least
    // one listener is registered.
    if ((isCacheEnabled) || (this.options.trackingLevel > 0) || ((this.listeners != null) && (this.listeners.size() > 0)))
    {
      execution = new CachedResultSet(execution, collector, this.listeners, this.options, useTempTable);
    }

    // buildRowFilter may return null, which means no column filtering and no caller-supplied
    // filter. In that case no TransformedResultSet is added.
    TransferListener listener = buildRowFilter(transfer);
    if (listener != null) {
      QueryRequest request = new QueryRequest(query, stmt, OperationType.SELECT);

      execution = new TransformedResultSet(listener, request, execution);
    }

    if (StringUtils.equalsIgnoreCase(this.options.deleteMode, "SoftDelete")) {
      execution = new SoftDeleteResultSet(execution);
    }

    long postFill = System.currentTimeMillis();

    if (logger != null) {
      logger.log(2, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ", "Transforming ResultSet is finished. Elapsed time: " + (postFill - preFill) + "ms", "SQL ", "Cache ");
    }

    try
    {
      // MaxRows is read twice with the same default of -1. A value of 0 or less adds no limit,
      // while for example 100 wraps the result in LimitedResultSet(execution, 100).
      if (connection.getInt("MaxRows", -1) > 0) {
        execution = new LimitedResultSet(execution, connection.getInt("MaxRows", -1));
      }
      DataTransferResult result = transfer.transfer(execution, qc.getTable(), this.options);

      return executeStoredProc(result, this.connection);
    } catch (Exception e) {
      if (logger != null) {
        logger.log(0, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] ", "Cache failed: " + StringUtils.describe(e), "META", "Cache ");
      }

      throw e;

    } finally {
      // Closes only the outermost wrapper and ignores any error from closing, so the original
      // exception or result is what the caller sees.
      try {
        if (execution != null) execution.close();
      } catch (Exception ex) {
      }
      long end = System.currentTimeMillis();

      if (logger != null)
        logger.log(2, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ", "Caching is finished. Elapsed time: " + (end - start) + "ms", "SQL ", "Cache ");
    }
  }


  /**
   * Treats any failure to read the destination table's columns, or an empty column list, as a
   * missing table. In that case it returns a status row built from an empty DataTransferResult.
   * Otherwise it renders the DeletedStatement in the connection's dialect, runs it as parsed SQL,
   * and transfers the rows with the options built for transfer mode 4.
   */
  public ExecutionOptions getDeleted()
    throws Exception
  {
    QueryContext qc = this.queryRequest.getContext();

    ColumnInfo[] infos = null;
    try
    {
      TableRef tableName = qc.getTable();

      infos = getDataAccess().getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTableName());
    } catch (Exception ex) {
      infos = null;
    }

    if ((infos == null) || (infos.length == 0)) {
      if (this.logger != null) {
        this.logger.log(2, new StringBuilder().append("[").append(this.connection.getConnectionId()).append("|Q-Id]\t[").append("META").append("|").append("Cache ").append("] ").toString(), "Skipping GetDeleted: The Destination table does not exist.", "META", "Cache ");
      }

      return executeStoredProc(new DataTransferResult(), this.connection);
    }

    BulkTransfer transfer = getBulkTransfer();
    DeletedStatement stmt = (DeletedStatement)qc.getStatement();

    SqlBuilder builder = SqlBuilder.create();
    builder.setDialect(this.connection.getDialect());
    builder.append((BaseStatement) stmt);
    String query = builder.getSql();

    ExecutionOptions execution = executeQuery(query, this.parameters, this.fetchMode, false);
    try {
      DataTransferResult result = transfer.transfer(execution, qc.getTable(), this.options);

      return executeStoredProc(result, this.connection);
    } catch (Exception e) {
      if (this.logger != null) {
        this.logger.log(0, "[" + this.connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] ", "Delete from Cache failed: " + StringUtils.describe(e), "META", "Cache ");
      }

      throw e;

    } finally {
      try {
        if (execution != null) execution.close(); 
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * Registers a job in ConnectionCache and stores its name as options.jobId. The name is returned
   * only on the call that registers it. Once jobId is set, later calls return null, so executeCore
   * removes only what it added.
   */
  private String ensureTempTable() {
    if (StringUtils.isNullOrEmpty(this.options.jobId)) {
      String name = ConnectionCache.getOrCreateBySource(this, DateConverter.now());
      ConnectionCache.setEnabled(name, true);

      this.options.jobId = name;

      return name;
    }

    return null;
  }

  private void dropTempTable(String name) {
    if (!StringUtils.isNullOrEmpty(name)) {
      ConnectionCache.remove(name);
    }
  }

  private BulkTransfer getBulkTransfer() throws Exception {
    if (this.dataAccess != null) {
      if ((this.dataAccess instanceof BulkTransfer)) {
        return (BulkTransfer)this.dataAccess;
      }

      // A dataAccess that is not a BulkTransfer causes an error. There is no fallback to
      // bulkTransfer.
      throw new Exception("Unable to cast the DataContext to IBulkTransfer");
    }

    if (this.bulkTransfer != null) return this.bulkTransfer;

    throw new Exception("Unable to cast the DataContext to IBulkTransfer");
  }


  private DbConnection getDataAccess()
    throws Exception
  {
    if (this.dataAccess != null) return this.dataAccess;

    // Reached only when no dataAccess is set. The connection opened by open() serves both roles.
    if ((this.bulkTransfer instanceof DbConnection)) return (DbConnection)this.bulkTransfer;

    throw new Exception("Unable to cast the Transfer to IDataAccess");
  }


  private DbConnection findTransaction(String transaction)
  {
    // A null or empty id yields null, and open turns that into a "does not exist" error.
    if (StringUtils.isNullOrEmpty(transaction)) return null;

    String key = StringUtils.normalizeKey(transaction);
    synchronized (transactions) {
      if (!transactions.containsKey(key)) return null;

      return transactions.get(key);
    }
  }


  /**
   * Returns the caller's rowFilter as it is, possibly null, when column-name limits are off and
   * the transfer is not an ExtendedDataAccess. Otherwise it adds a RowFilterBuilder, placed after
   * the existing filter inside a CompositeTransferListener.
   */
  private TransferListener buildRowFilter(BulkTransfer thisTransfer)
  {
    TransferListener ircl = this.rowFilter;

    // Filtering is on when a maximum name length above 0 is set or names are to be normalized. For
    // example, length 0 with normalize off leaves filtering off.
    boolean isColumnFilterEnabled = (this.options.maxColumnNameLength > 0) || (this.options.normalizeColumnNames);

    boolean isEISourced = thisTransfer instanceof ExtendedDataAccess;

    if ((isColumnFilterEnabled) || (isEISourced)) {
      RowFilterBuilder builder = new RowFilterBuilder();

      if (isColumnFilterEnabled) {
        builder.setMaxLength(this.options.maxColumnNameLength);
        builder.setNormalize(this.options.normalizeColumnNames);
      }

      if (isEISourced) {
        // Reads the identifier pattern from the source so column names can be normalized.
        String identifierPattern = null;

        QueryRequest q = QueryRequest.fromSql("SELECT [VALUE] FROM [SYS_SQLINFO] WHERE [NAME] = 'IDENTIFIER_PATTERN'");

        SequencedItem item = new SequencedItem(q, 1, null, null);

        StatementHandle handle = null;
        ExecutionOptions result = null;
        try
        {
          handle = ((ExtendedDataAccess)thisTransfer).prepare(item);
          result = ((ExtendedDataAccess)thisTransfer).execute(handle, null, 0);

          // Only column 0 of the first row is read, and an empty result leaves the pattern null.
          if (result.next()) identifierPattern = (String)result.getValue(0, Types.VARCHAR);
        }
        catch (Exception ex) {
          // A failed lookup is logged and otherwise ignored, so the builder is used without an
          // identifier pattern.
          if (this.logger != null) {
            this.logger.log(3, "[" + this.connection.getConnectionId() + "|Q-Id]\t[{1}|{2}]", " Unable to get the identifier pattern to normalize the column name, error: {0}", new String[] { StringUtils.describe(ex), "META", "Cache " }, "META", "Cache ");
          }
        }
        finally
        {
          // Closes the result before its handle, and ignores errors from either close.
          try {
            if (result != null) result.close(); 
          }
          catch (Exception ex) {
          }
          try {
            if (handle != null) handle.close(); 
          }
          catch (Exception ex)
          {
          }
        }

        if (!StringUtils.isNullOrEmpty(identifierPattern)) builder.setIdentifierPattern(identifierPattern);
      }
      if (ircl == null)
        ircl = builder;
      else
        ircl = new CompositeTransferListener(ircl, builder);
    }
    return ircl;
  }

  // Builds a single-row result describing the outcome of the transfer.
  private static ExecutionOptions executeStoredProc(DataTransferResult gd, ProviderConnection props) throws Exception
  {
    Vector row = new Vector();

    row.add(gd.lastRecordMaxTime);
    row.add(Integer.valueOf(gd.affectedRows));

    // An error gives an empty error code plus the error's description. Success leaves both columns
    // null.
    if (gd.error != null) {
      row.add("");
      row.add(StringUtils.describe(gd.error));
    } else {
      row.add(null);
      row.add(null);
    }

    // The column order must match the order in which values were added to the row: time, count,
    // code, message.
    ColumnInfo[] columns = new ColumnInfo[4];
    int index = 0;
    columns[(index++)] = createColumn("LAST_RECORD_MAX_TIME", Types.TIMESTAMP, 0);
    columns[(index++)] = createColumn("AFFECTED_ROWS", Types.INTEGER, 0);
    columns[(index++)] = createColumn("LAST_ERROR_CODE", Types.VARCHAR, 50);
    columns[(index++)] = createColumn("LAST_ERROR_MESSAGE", Types.VARCHAR, 2000);

    Vector rows = new Vector();
    rows.add(row);

    InMemoryRowSet resultSet = new InMemoryRowSet(props, columns, rows);
    // The update count mirrors the row's count. For example, 42 affected rows shows 42 in
    // AFFECTED_ROWS and as the update count.
    resultSet.setUpdateCount(gd.affectedRows);

    resultSet.initialize();

    return resultSet;
  }


  /**
   * Only name, type and length vary between calls, so all four status columns share the remaining
   * fixed arguments.
   */
  private static ColumnFilter createColumn(String name, int jdbcType, int length)
  {
    return new ColumnFilter(-1, "", "", "", "", name, name, jdbcType, 0, length, 0, 0, false, false, false, true, true, false, false, null, null, null);
  }
}
