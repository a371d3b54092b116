package NorriTix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Runs the daemon's queries on a connection of the driver, opened on first use from the
 * daemon's connection string; the driver's rows come back as the engine's rows.
 */
public class Handler {
  private final RemotingServiceBase service;
  private Connection connection;
  private final java.util.List<ExecutionListener> listeners = new java.util.ArrayList<ExecutionListener>();

  public Handler(RemotingServiceBase service) {
    this.service = service;
  }

  /**
   * A handler of the database and client connection given that serves them itself, with no
   * connection of the daemon's driver (ServiceDelegate).
   */
  protected Handler(String database, String connectionId) {
    this.service = null;
  }

  /**
   * Opens the handler's connection of the driver now rather than on first use.
   */
  public void open() throws Exception {
    getConnection();
  }

  /**
   * A listener each result the handler gives is handed (ExecutionOptions.setListener).
   */
  public void addListener(ExecutionListener listener) {
    listeners.add(listener);
  }

  protected Connection getConnection() throws Exception {
    if (connection == null) {
      connection = service.openConnection();
    }
    return connection;
  }

  /**
   * The request as it runs: as the client wrote it, but a statement reading system variables
   * (@@name) is written back in the engine's form, MYSQL_SYSTEM_VARIABLE(name, scope, schema).
   */
  public QueryRequest prepare(QueryRequest request, ParameterList params) throws Exception {
    return prepareRequest(request, params);
  }

  public QueryRequest prepareRequest(QueryRequest request, ParameterList params) throws Exception {
    if (request.getStatement() != null && request.getText().contains("@@")) {
      return new QueryRequest(request.getStatement().toString(), request.getStatement(), request.getType());
    }
    return request;
  }

  /**
   * The rows of a query; the INFORMATION_SCHEMA tables it names are read from the driver's
   * system tables.
   */
  public ExecutionOptions executeQuery(QueryRequest request, ParameterList params, int hints) throws Exception {
    if (InformationSchema.names(request.getText())) {
      ParameterList list = new ParameterList();
      if (params != null) {
        list.addAll(params);
      }
      return run(InformationSchema.rewrite(request.getText(), request.getStatement(), service.getOption("database"), list, this), list);
    }
    return run(request.getText(), params);
  }

  /**
   * The rows of a catalogue table of the builders (STATISTICS, TABLE_CONSTRAINTS, PARAMETERS,
   * COLLATIONS, PROC, USER, DB) for the daemon's database, in the columns given, narrowed by the statement
   * that reads it (null for none).
   */
  public ExecutionOptions catalogue(String table, ColumnFilter[] columns, KeyMaterial statement) throws Exception {
    String database = service.getOption("database");
    HandlerRegistry registry = new HandlerRegistry();
    registry.register(database, this);
    registry.find(database).provider = getMetadata();
    MetadataQuery query = table.equals("STATISTICS") ? new IndexInfoQuery(statement, registry, columns)
        : table.equals("TABLE_CONSTRAINTS") ? new PrimaryKeyMetadata(statement, registry, columns)
        : table.equals("PARAMETERS") ? new ProcedureColumnsQuery(statement, registry, columns)
        : table.equals("COLLATIONS") ? new CollationsQuery(columns)
        : table.equals("USER") ? new UserGrantsBuilder(statement, users(), columns)
        : table.equals("DB") ? new UserPrivilegesTable(statement, users(), columns) : new ProcedureLister(statement, registry, columns);
    query.logger = ((cdata.jdbc.rest.RESTConnection) getConnection()).getEngine().getLogger();
    return query.execute();
  }

  /**
   * The daemon's users and their grants.
   */
  KeyValueStore users() throws Exception {
    return new DaemonUsers(service.getOption("user"), service.getOption("password"), service.getOption("database"));
  }

  /**
   * The columns of a table (catalog and schema null for any), as its metadata connection lists
   * them.
   */
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    return getMetadata().getColumns(catalog, schema, table);
  }

  /**
   * The metadata connection of the driver connection: its metadata cache where it keeps one,
   * else its scripts.
   */
  public DbConnection getMetadata() throws Exception {
    ProviderConnection engine = ((cdata.jdbc.rest.RESTConnection) getConnection()).getEngine();
    return engine.getMetadataCache() != null ? engine.getMetadataCache() : new QueryConnector(engine, engine.getProviderName());
  }

  /**
   * Drops the connection of the driver, so the next call opens a new one.
   */
  public void refresh() throws Exception {
    close();
    connection = null;
  }

  /**
   * The catalogs of the driver, each with its schemas as its values.
   */
  public NamedValues[] getNamedValues() throws Exception {
    return ((cdata.jdbc.rest.RESTConnection) getConnection()).getEngine().getProperties().getNamedValues();
  }

  public DescribeInfo[] describe(String describeMode) throws Exception {
    return ((cdata.jdbc.rest.RESTConnection) getConnection()).getEngine().getProperties().describe(describeMode);
  }

  public TableInfo[] getTables(String catalog, String schema) throws Exception {
    return getMetadata().getTables(catalog, schema, null, new String[] { "TABLE" });
  }

  public TableInfo[] getViews(String catalog, String schema) throws Exception {
    return getMetadata().getTables(catalog, schema, null, new String[] { "VIEW" });
  }

  public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception {
    return getMetadata().getProcedures(catalog, schema, null);
  }

  public ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
    return getMetadata().getProcedureColumns(catalog, schema, procedure);
  }

  /**
   * The rows of the SQL text with the parameters given.
   */
  public ExecutionOptions executeSql(String sql, ParameterList params) throws Exception {
    return run(sql, params);
  }

  /**
   * What the handler offers beyond these calls: nothing.
   */
  public HandlerExtension getExtension() throws Exception {
    return null;
  }

  public int executeUpdate(QueryRequest request, ParameterList params) throws Exception {
    try (PreparedStatement ps = prepare(request.getText(), params)) {
      return ps.executeUpdate();
    }
  }

  /**
   * Runs a stored procedure with the parameters in order: EXEC name @p = ?, ....; an output (mode
   * 1) is no input, its value is the procedure's result column of that name.
   */
  public ExecutionOptions executeProcedure(String name, ParameterList params) throws Exception {
    StringBuilder sql = new StringBuilder("EXEC ").append(name);
    ParameterList inputs = new ParameterList();
    for (Parameter p : params) {
      if (p.getMode() == 1) {
        continue;
      }
      sql.append(inputs.isEmpty() ? " " : ", ");
      if (p.getName() != null) {
        sql.append("@").append(p.getName()).append(" = ");
      }
      sql.append("?");
      inputs.add(p);
    }
    return run(sql.toString(), inputs);
  }

  /**
   * The rows of the SQL with the parameters' values, as the driver gives them.
   */
  protected ExecutionOptions run(String sql, ParameterList params) throws Exception {
    PreparedStatement ps = prepare(sql, params);
    ExecutionOptions rows;
    try {
      ps.closeOnCompletion();
      rows = rows(ps.executeQuery());
    } catch (Exception e) {
      ps.close();
      throw e;
    }
    for (ExecutionListener listener : listeners) {
      rows.setListener(listener);
    }
    return rows;
  }

  private PreparedStatement prepare(String sql, ParameterList params) throws Exception {
    PreparedStatement ps = getConnection().prepareStatement(sql);
    for (int i = 0; params != null && i < params.size(); i++) {
      ps.setObject(i + 1, params.get(i).getObject());
    }
    return ps;
  }

  /**
   * The rows of a JDBC result set.
   */
  public static ExecutionOptions rows(ResultSet rs) throws Exception {
    ResultSetMetaData md = rs.getMetaData();
    ColumnInfo[] columns = new ColumnInfo[md.getColumnCount()];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new ColumnInfo(md.getColumnLabel(i + 1), md.getColumnType(i + 1), md.getColumnDisplaySize(i + 1));
    }
    return new ExecutionOptions() {
      public boolean next() throws Exception {
        return rs.next();
      }

      public void close() throws Exception {
        rs.close();
      }

      public ColumnInfo[] getColumns() {
        return columns;
      }

      public Object getObject(int ordinal) throws Exception {
        return rs.getObject(ordinal + 1);
      }

      public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return rs.getObject(ordinal + 1);
      }
    };
  }

  public void close() throws Exception {
    if (connection != null) {
      connection.close();
    }
  }
}
