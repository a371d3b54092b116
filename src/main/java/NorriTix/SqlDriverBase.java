package NorriTix;

/**
 * A connection that runs SQL text on the tables of a connection's engine, its temporary tables
 * among them, as a driver of a SQL database does: statements are written back as SQL text
 * (translateStatement), queries give their rows as RecordReaders, and it logs to the connection's
 * log. A subclass makes temporary tables (createTempTable) as its database makes them.
 */
public abstract class SqlDriverBase implements DbConnection {
  protected final ConnectionProperties connection;
  private DbConnection engine;

  protected SqlDriverBase(ConnectionProperties connection) {
    this.connection = connection;
  }

  /**
   * Makes the connection to the engine's tables the first time it is asked for.
   */
  protected void ensureOpen() throws Exception {
    if (engine == null) {
      engine = connection.getConnection();
    }
  }

  /**
   * The statement as SQL text.
   */
  public String translateStatement(BaseStatement statement) throws Exception {
    return statement.toString();
  }

  /**
   * Makes the temporary table of the columns of the table given (dropping one there is when
   * clearExisting is set) and gives its name.
   */
  public abstract TableRef createTempTable(TableRef table, TableRef tempTable, boolean clearExisting) throws Exception;

  public RecordReader executeQuery(String sql, ParameterList parameters) throws Exception {
    return new RecordReader(execute(new SequencedItem(QueryRequest.parse(sql), 1), parameters, 0));
  }

  /**
   * Runs the statement of the item with the parameters (null for none).
   */
  public ExecutionOptions execute(SequencedItem item, ParameterList parameters, int options) throws Exception {
    return execute(prepare(item), parameters == null ? new ParameterList() : parameters, options);
  }

  @Override
  public SequencedSource prepare(SequencedItem item) throws Exception {
    ensureOpen();
    return engine.prepare(item);
  }

  @Override
  public ExecutionOptions execute(SequencedSource statement, ParameterList parameters, int options) throws Exception {
    ensureOpen();
    return engine.execute(statement, parameters, options);
  }

  @Override
  public ExecutionOptions executeQuery(SequencedSource statement, int fetchOptions, int pageSize) throws Exception {
    ensureOpen();
    return engine.executeQuery(statement, fetchOptions, pageSize);
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    ensureOpen();
    return engine.getColumns(catalog, schema, table);
  }

  @Override
  public ItemKey[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
    ensureOpen();
    return engine.getTables(catalog, schema, table, types);
  }

  @Override
  public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
    ensureOpen();
    return engine.getProcedures(catalog, schema, procedure);
  }

  @Override
  public ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
    ensureOpen();
    return engine.getProcedureColumns(catalog, schema, procedure);
  }

  /**
   * The version of the engine the SQL runs on: the driver's.
   */
  public Version getVersion() {
    return new Version(RestDriverInfo.getInfo("Version"));
  }

  /**
   * A name as the database keeps it: without the quotes around it.
   */
  protected String normalize(String name) {
    return StringUtils.normalizeName(name);
  }

  /**
   * The category of the driver's errors: its class's name.
   */
  protected String getContext() {
    return getClass().getSimpleName();
  }

  protected void log(String message, int level) {
    if (connection.getLogger() != null) {
      connection.getLogger().log(level, getContext(), message);
    }
  }

  protected void logFormat(int level, String format, String[] args) {
    if (connection.getLogger() != null) {
      connection.getLogger().log(level, getContext(), format, (Object[]) args);
    }
  }

  /**
   * A version as its numbers, major first (21.0.7930.0).
   */
  public static class Version {
    public final int major;
    public final int minor;

    public Version(String text) {
      String[] parts = StringUtils.defaultIfEmpty(text, "0").split("\\.");
      major = StringUtils.toInt(parts[0], 0);
      minor = parts.length > 1 ? StringUtils.toInt(parts[1], 0) : 0;
    }
  }
}
