/*
 * SQLStateException with state "42506" and code 2; toSQLException turns it into a
 * SQLNonTransientException that keeps the message, state code and cause.
 */
package NorriTix;

import java.sql.SQLException;
import java.sql.SQLNonTransientException;

public class SqlDataException extends SQLStateException {
	public SqlDataException(String caller, String message)
	{
		super(2, "42506", caller, message, null);
	}

	public SqlDataException(String caller, String message, Throwable cause)
	{
		super(2,"42506", caller, message, cause);
	}

	@Override
	public SQLException toSQLException() {
		return new SQLNonTransientException(getMessage(), getStateCode(), getCause());
	}

}
