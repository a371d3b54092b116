package NorriTix;

import java.sql.SQLException;

import rssbus.RSBException;

/**
 * Errors of the engine as JDBC reports them.
 */
public class SqlErrors {
    /**
     * The exception as an SQLException: an SQLException as it is, an error with an SQLSTATE as it
     * converts itself, a script error with its code as the SQL state, anything else with its
     * message.
     */
    public static SQLException wrap(Exception ex) {
        if (ex instanceof SQLException) {
            return (SQLException) ex;
        }
        if (ex instanceof SQLStateException) {
            return ((SQLStateException) ex).toSQLException();
        }
        String state = ex instanceof RSBException ? ((RSBException) ex).getCode() : null;
        return new SQLException(StringUtils.describe(ex), state, ex);
    }

    public static SQLException create(String message) {
        return new SQLException(message);
    }
}
