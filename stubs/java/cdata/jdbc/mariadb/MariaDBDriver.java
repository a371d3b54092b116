package cdata.jdbc.mariadb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stands in for the maker's MariaDB JDBC driver, which the cache code names for CacheConnection:
 * it hands each connection on to MariaDB's own driver (org.mariadb.jdbc). It takes MariaDB's URLs
 * (jdbc:mariadb://host:port/database?...) as they are, and the maker's form
 * Server=...;Port=...;Database=...;User=...;Password=... with or without "jdbc:mariadb:" before it.
 */
public class MariaDBDriver implements Driver {
  private final Driver target = new org.mariadb.jdbc.Driver();

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (url == null) {
      return null;
    }
    String rest = url.startsWith("jdbc:mariadb:") ? url.substring("jdbc:mariadb:".length()) : url;
    if (rest.startsWith("//")) {
      return target.connect(url, info);
    }
    if (!rest.contains("=")) {
      return null;
    }
    Properties props = new Properties();
    if (info != null) {
      props.putAll(info);
    }
    String server = "localhost";
    String port = "3306";
    String database = "";
    for (String pair : rest.split(";")) {
      int eq = pair.indexOf('=');
      if (eq < 0) {
        continue;
      }
      String name = pair.substring(0, eq).trim().toLowerCase();
      String value = pair.substring(eq + 1).trim();
      if (name.equals("server") || name.equals("host")) {
        server = value;
      } else if (name.equals("port")) {
        port = value;
      } else if (name.equals("database")) {
        database = value;
      } else if (name.equals("user") || name.equals("username")) {
        props.setProperty("user", value);
      } else if (name.equals("password")) {
        props.setProperty("password", value);
      }
    }
    return target.connect("jdbc:mariadb://" + server + ":" + port + "/" + database, props);
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && (url.startsWith("jdbc:mariadb:") || url.contains("="));
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return target.getPropertyInfo(url, info);
  }

  @Override
  public int getMajorVersion() {
    return target.getMajorVersion();
  }

  @Override
  public int getMinorVersion() {
    return target.getMinorVersion();
  }

  @Override
  public boolean jdbcCompliant() {
    return target.jdbcCompliant();
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return target.getParentLogger();
  }
}
