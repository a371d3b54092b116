package cdata.jdbc.rest;

import NorriTix.ConnectionConfig;
import NorriTix.ConnectionPool;
import NorriTix.ConnectionRegistry;
import NorriTix.ItemImpl;
import NorriTix.PooledConnection;
import NorriTix.ProviderConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection of the REST driver. It holds the connection config the driver made from the URL
 * and properties, and knows the driver and URL that opened it. With UseConnectionPooling its engine
 * connection is borrowed from the pool of its connection string (PoolMaxSize connections at most,
 * waiting up to PoolWaitTime seconds for one, idle ones let go after PoolIdleTimeout seconds) and
 * given back on close.
 */
public class RESTConnection implements Connection {
   private final ConnectionConfig config;
   private final ProviderConnection engine;
   private ConnectionPool pool;
   private PooledConnection pooled;
   private Driver driver;
   private Properties info = new Properties();
   private String url;
   private boolean closed = false;
   private boolean autoCommit = true;
   private boolean readOnly = false;
   private String catalog;
   private String schema;
   private int transactionIsolation = Connection.TRANSACTION_NONE;
   private int holdability = java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
   private int networkTimeout = 0;
   private Properties clientInfo = new Properties();
   private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();

   public RESTConnection(ConnectionConfig config) throws SQLException {
      this.config = config;
      if (!"true".equalsIgnoreCase(setting("UseConnectionPooling"))) {
         this.engine = new ProviderConnection(config);
         return;
      }
      pool = ConnectionRegistry.getPool(poolKey(), 1000L * number("PoolIdleTimeout", 60), number("PoolMaxSize", 100));
      long deadline = System.currentTimeMillis() + 1000L * number("PoolWaitTime", 60);
      try {
         while ((pooled = pool.acquire()) == null && System.currentTimeMillis() < deadline) {
            // acquire waits for an idle connection a second at a time
         }
      } catch (Exception ex) {
         throw RESTStatement.toSQLException(ex);
      }
      if (pooled == null) {
         throw new SQLException("No connection of the pool was free within PoolWaitTime.", "08004");
      }
      if (pooled.getConnection() == null) {
         pooled.setConnection(new ProviderConnection(config));
      }
      pooled.lend();
      this.engine = pooled.getConnection();
   }

   private String setting(String name) {
      try {
         return config.getAttr(name);
      } catch (Exception ex) {
         return null;
      }
   }

   private int number(String name, int def) {
      try {
         return Integer.parseInt(setting(name).trim());
      } catch (RuntimeException ex) {
         return def;
      }
   }

   /**
    * The connection's properties, in name order: connections with the same ones share a pool.
    */
   private String poolKey() {
      TreeMap<String, String> values = new TreeMap<String, String>();
      for (String name : ((ItemImpl)config.getItem()).getSource().getNames()) {
         values.put(name.toLowerCase(), setting(name));
      }
      return values.toString();
   }

   public ConnectionConfig getConfig() {
      return config;
   }

   /**
    * The engine's side of the connection, which runs the statements.
    */
   public ProviderConnection getEngine() {
      return engine;
   }

   /**
    * The driver that opened this connection and the caller's properties, with normalised names.
    */
   public void setDriver(Driver driver, Properties info) {
      this.driver = driver;
      this.info = info;
   }

   public Driver getDriver() {
      return driver;
   }

   public Properties getInfo() {
      return info;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getUrl() {
      return url;
   }

   private void checkOpen() throws SQLException {
      if (closed) {
         throw new SQLException("The connection is closed.", "08003");
      }
   }

   private static SQLException notSupported(String what) {
      return new SQLFeatureNotSupportedException(what + " is not supported.");
   }

   @Override
   public Statement createStatement() throws SQLException {
      checkOpen();
      return new RESTStatement(this);
   }

   @Override
   public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
      return createStatement();
   }

   @Override
   public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
      return createStatement();
   }

   @Override
   public PreparedStatement prepareStatement(String sql) throws SQLException {
      checkOpen();
      return new RESTPreparedStatement(this, sql);
   }

   @Override
   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
      return prepareStatement(sql);
   }

   @Override
   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
      return prepareStatement(sql);
   }

   @Override
   public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
      return prepareStatement(sql);
   }

   @Override
   public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
      return prepareStatement(sql);
   }

   @Override
   public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
      return prepareStatement(sql);
   }

   @Override
   public CallableStatement prepareCall(String sql) throws SQLException {
      throw notSupported("Callable statements");
   }

   @Override
   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
      throw notSupported("Callable statements");
   }

   @Override
   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
      throw notSupported("Callable statements");
   }

   @Override
   public String nativeSQL(String sql) throws SQLException {
      checkOpen();
      return sql;
   }

   @Override
   public void setAutoCommit(boolean autoCommit) throws SQLException {
      checkOpen();
      this.autoCommit = autoCommit;
   }

   @Override
   public boolean getAutoCommit() throws SQLException {
      checkOpen();
      return autoCommit;
   }

   @Override
   public void commit() throws SQLException {
      throw notSupported("Transactions");
   }

   @Override
   public void rollback() throws SQLException {
      throw notSupported("Transactions");
   }

   @Override
   public void rollback(Savepoint savepoint) throws SQLException {
      throw notSupported("Savepoints");
   }

   @Override
   public Savepoint setSavepoint() throws SQLException {
      throw notSupported("Savepoints");
   }

   @Override
   public Savepoint setSavepoint(String name) throws SQLException {
      throw notSupported("Savepoints");
   }

   @Override
   public void releaseSavepoint(Savepoint savepoint) throws SQLException {
      throw notSupported("Savepoints");
   }

   @Override
   public void close() throws SQLException {
      if (closed) {
         return;
      }
      closed = true;
      if (pooled != null) {
         pool.release(pooled);
      } else {
         engine.close();
      }
   }

   @Override
   public boolean isClosed() throws SQLException {
      return closed;
   }

   @Override
   public DatabaseMetaData getMetaData() throws SQLException {
      checkOpen();
      return new RESTDatabaseMetaData(this);
   }

   @Override
   public void setReadOnly(boolean readOnly) throws SQLException {
      checkOpen();
      this.readOnly = readOnly;
   }

   @Override
   public boolean isReadOnly() throws SQLException {
      checkOpen();
      return readOnly;
   }

   @Override
   public void setCatalog(String catalog) throws SQLException {
      checkOpen();
      this.catalog = catalog;
   }

   @Override
   public String getCatalog() throws SQLException {
      checkOpen();
      return catalog;
   }

   @Override
   public void setSchema(String schema) throws SQLException {
      checkOpen();
      this.schema = schema;
   }

   @Override
   public String getSchema() throws SQLException {
      checkOpen();
      return schema;
   }

   @Override
   public void setTransactionIsolation(int level) throws SQLException {
      checkOpen();
      this.transactionIsolation = level;
   }

   @Override
   public int getTransactionIsolation() throws SQLException {
      checkOpen();
      return transactionIsolation;
   }

   @Override
   public SQLWarning getWarnings() throws SQLException {
      checkOpen();
      return null;
   }

   @Override
   public void clearWarnings() throws SQLException {
      checkOpen();
   }

   @Override
   public Map<String, Class<?>> getTypeMap() throws SQLException {
      checkOpen();
      return typeMap;
   }

   @Override
   public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
      checkOpen();
      this.typeMap = map;
   }

   @Override
   public void setHoldability(int holdability) throws SQLException {
      checkOpen();
      this.holdability = holdability;
   }

   @Override
   public int getHoldability() throws SQLException {
      checkOpen();
      return holdability;
   }

   @Override
   public Clob createClob() throws SQLException {
      throw notSupported("Creating a Clob");
   }

   @Override
   public Blob createBlob() throws SQLException {
      throw notSupported("Creating a Blob");
   }

   @Override
   public NClob createNClob() throws SQLException {
      throw notSupported("Creating an NClob");
   }

   @Override
   public SQLXML createSQLXML() throws SQLException {
      throw notSupported("Creating an SQLXML");
   }

   @Override
   public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
      throw notSupported("Creating an Array");
   }

   @Override
   public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
      throw notSupported("Creating a Struct");
   }

   @Override
   public boolean isValid(int timeout) throws SQLException {
      if (timeout < 0) {
         throw new SQLException("The timeout must not be negative.");
      }
      return !closed;
   }

   @Override
   public void setClientInfo(String name, String value) throws SQLClientInfoException {
      clientInfo.setProperty(name, value);
   }

   @Override
   public void setClientInfo(Properties properties) throws SQLClientInfoException {
      clientInfo = (Properties)properties.clone();
   }

   @Override
   public String getClientInfo(String name) throws SQLException {
      return clientInfo.getProperty(name);
   }

   @Override
   public Properties getClientInfo() throws SQLException {
      return (Properties)clientInfo.clone();
   }

   @Override
   public void abort(Executor executor) throws SQLException {
      close();
   }

   @Override
   public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
      checkOpen();
      this.networkTimeout = milliseconds;
   }

   @Override
   public int getNetworkTimeout() throws SQLException {
      checkOpen();
      return networkTimeout;
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      if (iface.isInstance(this)) {
         return iface.cast(this);
      }
      throw new SQLException("The connection does not wrap a " + iface.getName() + ".");
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return iface.isInstance(this);
   }
}
