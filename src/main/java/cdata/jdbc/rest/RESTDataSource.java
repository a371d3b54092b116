package cdata.jdbc.rest;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source of the REST driver: the connections of its URL (jdbc:rest:...), opened through
 * RESTDriver with the properties set on it. With UseConnectionPooling=true in the URL they come
 * from the connection pool.
 */
public class RESTDataSource implements DataSource {
   private String url;
   private final Properties properties = new Properties();
   private PrintWriter logWriter;
   private int loginTimeout = 0;

   public RESTDataSource() {
   }

   public RESTDataSource(String url) {
      this.url = url;
   }

   public void setURL(String url) {
      this.url = url;
   }

   public String getURL() {
      return url;
   }

   /**
    * A connection property the connections are opened with, besides those of the URL.
    */
   public void setProperty(String name, String value) {
      properties.setProperty(name, value);
   }

   @Override
   public Connection getConnection() throws SQLException {
      if (url == null) {
         throw new SQLException("The data source has no URL.");
      }
      Connection connection = new RESTDriver().connect(url, properties);
      if (connection == null) {
         throw new SQLException("The URL '" + url + "' is not a URL of the REST driver.");
      }
      return connection;
   }

   @Override
   public Connection getConnection(String user, String password) throws SQLException {
      Properties info = new Properties();
      info.putAll(properties);
      info.setProperty("User", user);
      info.setProperty("Password", password);
      Connection connection = new RESTDriver().connect(url, info);
      if (connection == null) {
         throw new SQLException("The URL '" + url + "' is not a URL of the REST driver.");
      }
      return connection;
   }

   @Override
   public PrintWriter getLogWriter() throws SQLException {
      return logWriter;
   }

   @Override
   public void setLogWriter(PrintWriter out) throws SQLException {
      logWriter = out;
   }

   @Override
   public void setLoginTimeout(int seconds) throws SQLException {
      loginTimeout = seconds;
   }

   @Override
   public int getLoginTimeout() throws SQLException {
      return loginTimeout;
   }

   @Override
   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException("The driver logs through LogFile, not java.util.logging.");
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      if (iface.isInstance(this)) {
         return iface.cast(this);
      }
      throw new SQLException("The data source does not wrap a " + iface.getName() + ".");
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return iface.isInstance(this);
   }
}
