package NorriTix;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * A connection to a cache database: the JDBC driver's class and the connection string it is
 * opened with.
 */
public class DbConnectionHandle {
    private final String driverClass;
    private final String connectionString;
    private Connection connection;

    public DbConnectionHandle(String driverClass, String connectionString) {
        this.driverClass = driverClass;
        this.connectionString = connectionString;
    }

    /**
     * Connects through the driver class, or through the driver DriverManager finds for the
     * connection string when no class is named, unless the connection is open already.
     */
    public void open() throws Exception {
        if (connection != null && !connection.isClosed()) {
            return;
        }
        if (StringUtils.isNullOrEmpty(driverClass)) {
            connection = DriverManager.getConnection(connectionString);
        } else {
            Driver driver = (Driver) Class.forName(driverClass).getDeclaredConstructor().newInstance();
            connection = driver.connect(connectionString, new Properties());
            if (connection == null) {
                throw new java.sql.SQLException("The driver " + driverClass + " does not take the connection string.");
            }
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void close() throws Exception {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
