package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The connection's effective properties, looked up by name in any case, with the connection's
 * logger and its cache of shared objects. Values are strings, except for streams that the caller
 * handed in as property values.
 */
public class ConnectionPropertySet implements ConnectionProperties {
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();
  private final ObjectCache cache = new ObjectCache();
  private final MetaLogger logger;
  private final TableStore tables = new TableStore();
  private DbConnection cacheDatabase;
  private ProviderConnection engine;
  private ObjectRegistry stateStore;

  /**
   * The logger is made only when LogFile is set; it writes as source the name the connection was
   * registered under, as the Logging properties set it.
   */
  private final String name;

  public ConnectionPropertySet(String name, Hashtable properties) {
    this.name = name;
    Enumeration keys = properties.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      values.put(key.toLowerCase(), properties.get(key));
    }
    String logFile = get("LogFile");
    logger = StringUtils.isNullOrEmpty(logFile) ? null : new MetaLogger(name, this);
  }

  /**
   * The value as text, or null when the property is unset or holds a stream.
   */
  public String get(String name) {
    Object value = values.get(name.toLowerCase());
    return value instanceof String ? (String)value : null;
  }

  public Object getPropertyValue(String name) {
    return values.get(name.toLowerCase());
  }

  public void setObject(String name, Object value) {
    values.put(name.toLowerCase(), value);
  }

  public ArrayList<String> getPropertyNames() {
    return new ArrayList<String>(values.keySet());
  }

  public MetaLogger getLogger() {
    return logger;
  }

  public ObjectCache getCache() {
    return cache;
  }

  public boolean getBoolean(String name, boolean fallback) {
    return StringUtils.toBoolean(get(name), fallback);
  }

  public int getInt(String name, int fallback) {
    return StringUtils.toInt(get(name), fallback);
  }

  /**
   * The folder of the schema files: the Location property as an absolute path, or null.
   */
  public String getLocation() {
    String location = get("Location");
    return StringUtils.isNullOrEmpty(location) ? null : new java.io.File(StringUtils.toLocalPath(location)).getAbsolutePath();
  }

  /**
   * The tables the schema files in Location define, each with the URI its file sets as
   * other:uri and the other attributes it sets (such as internaltablename); with a table name, only that table. Each is an ItemKey of catalog (site URL),
   * schema (library), table name (folder path) and the type TABLE (item name).
   */
  public ItemKey[] getTables(String catalog, String schema, String tableName) throws rssbus.RSBException {
    ArrayList<ItemKey> tables = new ArrayList<ItemKey>();
    String location = getLocation();
    java.io.File[] files = location == null ? null : new java.io.File(location).listFiles();
    if (files != null) {
      java.util.Arrays.sort(files);
      rssbus.RSBContext context = new rssbus.RSBContext();
      context.setObject("connection", this);
      for (java.io.File f : files) {
        String name = f.getName();
        if (f.isFile() && name.toLowerCase().endsWith(".rsd")) {
          name = name.substring(0, name.length() - 4);
          if (tableName == null || tableName.equalsIgnoreCase(name)) {
            ItemKey attrs = AppAttributeUtil.getTableAttributes(context, name, true);
            ArrayList<String> values = new ArrayList<String>(java.util.Arrays.asList(attrs.getValues()));
            values.add("other:uri=" + StringUtils.defaultIfEmpty(attrs.getProperty("uri"), ""));
            tables.add(new ItemKey(getCatalog(), getSchema(), name, "TABLE", null, null, false, values));
          }
        }
      }
    }
    return tables.toArray(new ItemKey[0]);
  }

  /*
   * The connection as a handler of the daemon serves it in process (ServiceDelegate).
   */

  /**
   * Opens the metadata cache database where CacheMetadata keeps one.
   */
  public void open() throws Exception {
    open(false);
  }

  public void close() throws Exception {
    if (engine != null) {
      engine.close();
    }
  }

  /**
   * Drops the metadata the cache keeps, so the tables' are read again.
   */
  public void refresh() throws Exception {
    if (engine != null && engine.getMetadataCache() != null) {
      engine.getMetadataCache().clearMetadataCache();
    }
  }

  /**
   * The catalog, with the schema it holds as its value.
   */
  public NamedValues[] getNamedValues() {
    return new NamedValues[] { new NamedValues(getCatalog(), java.util.Arrays.asList(getSchema())) };
  }

  /**
   * What the driver is: its product, version and data source, or the one of these the mode
   * names (all for none).
   */
  public DescribeInfo[] describe(String mode) {
    ArrayList<DescribeInfo> facts = new ArrayList<DescribeInfo>();
    for (String fact : new String[] { "Product", "Version", "Datasource" }) {
      if (StringUtils.isNullOrEmpty(mode) || fact.equalsIgnoreCase(mode)) {
        facts.add(new DescribeInfo(fact, RestDriverInfo.getInfo(fact)));
      }
    }
    return facts.toArray(new DescribeInfo[0]);
  }

  public ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
    return getConnection().getProcedureColumns(catalog, schema, procedure);
  }

  /**
   * The procedures of the name given (null for all), those their scripts mark hidden only when
   * asked for.
   */
  public ProcedureCollection findProcedures(String catalog, String schema, String procedure, boolean includeHidden) throws Exception {
    ArrayList<ProcedureDescriptor> found = new ArrayList<ProcedureDescriptor>();
    for (ProcedureInfo p : getConnection().getProcedures(catalog, schema, procedure)) {
      ProcedureDescriptor d = new ProcedureDescriptor(p.getCatalog(), p.getSchema(), p.getName(), p.getDescription(), p.getScript());
      if (includeHidden || !d.isInternal()) {
        found.add(d);
      }
    }
    return new ProcedureCollection(found.toArray(new ProcedureDescriptor[0]));
  }

  public QueryFactory getRowSourceFactory() {
    return new QueryFactory();
  }

  /**
   * The parameters of the SQL text (catalog and schema as the text names them).
   */
  public ProcedureParameters describeStatement(String catalog, String schema, String sql) throws Exception {
    return ProcedureParameters.of(engine, sql);
  }

  /**
   * The connection's temporary tables, such as ErrorInfo.
   */
  public TableStore getTableStore() {
    return tables;
  }

  /**
   * The name the connection was registered under, which its log lines give as their source.
   */
  public String getConnectionId() {
    return name;
  }

  /**
   * The connection of the cache database that CacheMetadata keeps the metadata cache tables in
   * (cache.db in CacheLocation, by default a folder of the user's application data), shared or
   * not: the connection keeps one. Null when CacheMetadata is not set.
   */
  public synchronized DbConnection open(boolean shared) throws Exception {
    if (cacheDatabase == null && getBoolean("CacheMetadata", false)) {
      String location = get("CacheLocation");
      if (StringUtils.isNullOrEmpty(location)) {
        String appData = System.getenv("APPDATA");
        location = StringUtils.combinePath(StringUtils.isNullOrEmpty(appData) ? System.getProperty("user.home") : appData, "REST Data Provider");
      }
      cacheDatabase = new CacheDatabase(location);
    }
    return cacheDatabase;
  }

  /**
   * The option as the connection's property of its name sets it (a list by commas), else as the
   * provider's configuration does.
   */
  public Object getOption(MetadataOption option) {
    String value = get(option.name());
    if (value != null) {
      return option.getDefault() instanceof String[] ? StringUtils.split(value, true, ",") : value;
    }
    return ConfigReader.instance.getOption(option);
  }

  /**
   * The views: the provider defines none.
   */
  public ItemKey[] getViews(String catalog, String schema, String tableName) {
    return new ItemKey[0];
  }

  /**
   * The columns the table's schema file describes.
   */
  public ColumnInfo[] getColumns(String catalog, String schema, String tableName) throws rssbus.RSBException {
    return AppAttributeUtil.getColumns(this, catalog, schema, tableName);
  }

  public String getProductName() {
    return RestDriverInfo.getInfo("Datasource");
  }

  /**
   * The catalog the tables are in.
   */
  public String getCatalog() {
    return "CData";
  }

  /**
   * The schema the tables are in.
   */
  public String getSchema() {
    return "REST";
  }

  /**
   * Logs the operation a script is running, such as CreateSchema.
   */
  public void setOperation(String name, String label) {
    if (logger != null) {
      logger.log(2, "Operation", label + " (" + name + ")");
    }
  }

  /**
   * The engine's connection this is the properties of; ProviderConnection hands itself on.
   */
  public void setEngine(ProviderConnection engine) {
    this.engine = engine;
  }

  public ProviderConnection getEngine() {
    return engine;
  }

  /**
   * The connection the engine runs SQL on for operations (RSBHelper.queryItems): the tables of
   * this connection, behind the statement that runs the operation.
   */
  public DbConnection getConnection() {
    return new QueryConnector(engine, engine.getProviderName());
  }

  /**
   * The values operations keep for the connection's lifetime (RSBHelper.getStoredValue).
   */
  public synchronized ObjectRegistry getStateStore() {
    if (stateStore == null) {
      stateStore = new ObjectRegistry(logger);
    }
    return stateStore;
  }

  /**
   * Gives the node that works out an expression's value, as the rewriters ask it before a query
   * runs.
   */
  public ResourceResolver getResourceResolver() {
    return new ResourceResolver();
  }

  /**
   * How values worked out before a query runs are written into it: dates as the date macros
   * write them.
   */
  public DateContext getFormatOptions() {
    return new DateContext();
  }
}
