package NorriTix;

/**
 * The connection's effective properties, looked up by name in any case, with the connection's
 * logger and its cache of shared objects, its tables, procedures and the engine that runs them
 * (ConnectionPropertySet holds them). A ConnectionState is such properties too.
 */
public interface ConnectionProperties {
  /**
   * Held while a cache file is probed or made, so that connections do not do it at once.
   */
  Object lock = new Object();

  String get(String name);
  Object getPropertyValue(String name);
  void setObject(String name, Object value);
  java.util.ArrayList<String> getPropertyNames();
  MetaLogger getLogger();
  ObjectCache getCache();
  boolean getBoolean(String name, boolean fallback);
  int getInt(String name, int fallback);

  /**
   * The option as a number (getOption), or the fallback where it is none.
   */
  default int getInt(MetadataOption option, int fallback) {
    Object value = getOption(option);
    return value == null ? fallback : StringUtils.toInt(value.toString(), fallback);
  }

  /**
   * Writes the message, the prefix before it, to the connection's log at the level, under the
   * category; without a log, nothing.
   */
  default void log(String message, int level, String category, String prefix) {
    if (getLogger() != null) {
      getLogger().log(level, category, prefix + message);
    }
  }

  /**
   * The properties that hold text, by their lowercased names.
   */
  default java.util.Hashtable<String, String> getOptions() {
    java.util.Hashtable<String, String> res = new java.util.Hashtable<String, String>();
    for (String name : getPropertyNames()) {
      if (get(name) != null) {
        res.put(name, get(name));
      }
    }
    return res;
  }

  String getLocation();
  ItemKey[] getTables(String catalog, String schema, String tableName) throws rssbus.RSBException;
  void open() throws Exception;
  void close() throws Exception;
  void refresh() throws Exception;
  NamedValues[] getNamedValues();
  DescribeInfo[] describe(String mode);
  ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;
  ProcedureCollection findProcedures(String catalog, String schema, String procedure, boolean includeHidden) throws Exception;
  QueryFactory getRowSourceFactory();
  ProcedureParameters describeStatement(String catalog, String schema, String sql) throws Exception;
  TableStore getTableStore();
  String getConnectionId();
  DbConnection open(boolean shared) throws Exception;
  Object getOption(MetadataOption option);
  ItemKey[] getViews(String catalog, String schema, String tableName);
  ColumnInfo[] getColumns(String catalog, String schema, String tableName) throws rssbus.RSBException;
  String getProductName();
  String getCatalog();
  String getSchema();
  void setOperation(String name, String label);
  void setEngine(ProviderConnection engine);
  ProviderConnection getEngine();
  DbConnection getConnection();
  /**
   * The visitor gathering the metadata of a query on the connection, which ends (finish) before
   * the connection's sign-in is reset; none unless a connection holds one.
   */
  default QueryVisitor getVisitor() {
    return null;
  }
  ObjectRegistry getStateStore();

  /**
   * Held while a value the connection keeps in its state store is worked out: the store itself.
   */
  default Object getLock() {
    return getStateStore();
  }
  ResourceResolver getResourceResolver();
  DateContext getFormatOptions();
}
