/*
 * Thin JDBC wrapper over one SQLite file. The constructor loads the org.sqlite.JDBC driver, and
 * connect opens the connection. Each statement goes through prepare, then addParameter or
 * addParameters, then executeQuery or executeUpdate. Only one prepared statement and one result
 * set are held at a time, and preparing or running again closes the previous result. Rows are read
 * with next and zero-based column getters that map to JDBC's one-based indexes. getUpdateCount
 * gives -1 whenever the last run produced a result set.
 */
package NorriTix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class SqliteDatabase
{
    private Connection connection; // The connection to the database
    private PreparedStatement statement; // The current prepared statement to be executed
    private Vector parameters = new Vector(); // The list of parameters for the current prepared statement
    private ResultSet resultSet; // The result set of the most recently executed statement.
    private int updateCount; // Contains the number of rows modified by the most recently executed statement

    private String path; // The path of the database file

    /*
     * Constructor.
     */
    public SqliteDatabase(String aPath) throws
	ClassNotFoundException,
	SQLException
    {
	path = aPath;
	// Throws ClassNotFoundException when the SQLite driver is not on the classpath.
	Class.forName("org.sqlite.JDBC");
    }

    public boolean isClosed() throws SQLException
    {
		if (connection == null)
			return true;
		else
			return connection.isClosed();
    }

    public void connect() throws SQLException
    {
	// Does nothing on an open connection, so it can be called repeatedly.
	if (!isClosed())
	    return;
	connection = DriverManager.getConnection("jdbc:sqlite:" + path);
    }

    public void close() throws SQLException
    {
	// Fields are not reset, so isClosed then asks connection.isClosed() and a later connect
	// reopens the file.
	if (resultSet != null)
	    resultSet.close();
	if (statement != null)
	    statement.close();
	if (connection != null)
	    connection.close();
    }

    public void prepare(String sql) throws SQLException
    {
	if (resultSet != null)
	    resultSet.close();
	if (statement != null)
	    statement.close();

	// Parameters collected earlier are dropped, so addParameter calls must come after prepare.
	parameters.clear();
	updateCount = -1;
	statement = connection.prepareStatement(sql);
    }

    public void executeQuery() throws SQLException
    {
	run(false);
    }

    public void executeUpdate() throws SQLException
    {
	run(true);
    }

    public void addParameter(Object aValue)
    {
	parameters.add(aValue);
    }

    public void addParameters(Vector aValue)
    {
	parameters.addAll(aValue);
    }

    private void run(boolean aWantUpdate) throws SQLException
    {
	// Without a prepared statement the run does nothing and leaves the previous state in place.
	if (statement == null)
	    return;
	statement.clearParameters();

	if (resultSet != null)
	{
	    resultSet.close();
	    resultSet = null;
	}
	updateCount = -1;

	for (int i = 0; i < parameters.size(); i++)
	{
	    Object value = parameters.get(i);
	    // Entry i binds to JDBC index i + 1; null entries go through setNull with Types.OTHER.
	    if (value != null)
	    {
		statement.setObject(i + 1, value);
	    }
	    else
	    {
		statement.setNull(i + 1, Types.OTHER);
	    }

	}
	boolean hasResults = statement.execute();
	try
	{
	    if (hasResults)
		resultSet = statement.getResultSet();
	    else
		updateCount = statement.getUpdateCount();
	}
	catch (SQLException e)
	{
	    // Cleared on both paths of reading the outcome, so each execution needs its parameters
	    // added again; an exception from execute itself leaves them in place.
	    parameters.clear();
	    throw e;
	}
	parameters.clear();
    }

    public boolean next() throws SQLException
    {
	// Before any query, or after an update, there is no result set and this returns false.
	if (resultSet == null)
	    return false;
	return resultSet.next();
    }

    public int getColumnCount2() throws SQLException
    {
	if (resultSet != null)
	    return resultSet.getMetaData().getColumnCount();
	// Throws when nothing has run yet or the last run was an update.
	throw new SQLException("No result set is currently available.");
    }

    public String getColumnName2(int index) throws SQLException
    {
	if (resultSet != null)
	    return resultSet.getMetaData().getColumnName(index + 1);
	throw new SQLException("No result set is currently available.");
    }

    public int getUpdateCount()
    {
	return updateCount;
    }

    public Object getObject(int index) throws SQLException
    {
	if (resultSet != null)
	    return resultSet.getObject(index + 1);
	throw new SQLException("No result set is currently available.");
    }

    public String getString(int index) throws SQLException
    {
	if (resultSet != null)
	    return resultSet.getString(index + 1);
	throw new SQLException("No result set is currently available.");
    }

    public int getInt(int index) throws SQLException
    {
	if (resultSet != null)
	    return resultSet.getInt(index + 1);
	throw new SQLException("No result set is currently available.");
    }

    public double getDouble(int index) throws SQLException
    {
	if (resultSet != null)
	    return resultSet.getDouble(index + 1);
	throw new SQLException("No result set is currently available.");
    }
}
