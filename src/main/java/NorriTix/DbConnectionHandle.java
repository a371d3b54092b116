package NorriTix;

import java.sql.Connection;
import java.sql.DriverManager;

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
     * Loads the driver class and connects, unless the connection is open already.
     */
    public void open() throws Exception {
        if (connection != null && !connection.isClosed()) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(driverClass)) {
            Class.forName(driverClass);
        }
        connection = DriverManager.getConnection(connectionString);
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
