package NorriTix;

import rssbus.RSBException;

/**
 * Walks the results of a statement that can produce more than one, keeping at most one result set
 * active at a time.
 */
public class MultipleResultSet implements ExecutionOptions, ResultChecker {

    private CompiledStatement statement;
    private ExecutionOptions resultSet;

    /**
     * Creates a multi-result set wrapper for a statement and current result.
     *
     * @param statement statement being executed
     * @param resultSet current result set
     * @throws RSBException when initialization fails
     */
    public MultipleResultSet(CompiledStatement statement, ExecutionOptions resultSet) throws RSBException {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    /**
     * Advances to the next result set if one is available.
     *
     * @return true when a new result set is available
     * @throws RSBException when advancing fails
     */
    @Override
    public boolean checkOnce() throws RSBException {
        try {
            // The current result and its source are closed before moving on. When false is
            // returned, resultSet still refers to the closed result.
            if (resultSet != null) {
                resultSet.close();
            }

            if (statement.getCurrentSource() != null)
                statement.getCurrentSource().close();

            // A closed statement or no further source ends the sequence.
            if (statement.isClosed() || !statement.moveNext())
                return false;

            AbstractRowSource rowSourceBase = statement.getCurrentSource();
            if (rowSourceBase == null)
                throw new RSBException("CDataStatement", ExceptionFactory.format("No statement to execute."));

            ExecutionOptions moreResultSet = rowSourceBase.execute(statement.getParameters());
            
            // A source that yields no result also ends the sequence; later sources are not tried.
            if (moreResultSet == null)
                return false;

            resultSet = moreResultSet;
            return true;
        } catch (Exception exception) {
            throw new RSBException("MultipleResultSet", StringUtils.describe(exception));
        }
    }

    /**
     * Returns whether the active result set is a data result set.
     *
     * @return true when ready
     */
    @Override
    public boolean isReady() {
        // Only a DataResultSet counts as ready; any other result kind reports false.
        if (resultSet != null && resultSet instanceof DataResultSet) {
            return true;
        }

        return false;
    }

    /**
     * Moves to the next row.
     *
     * @return true when moved
     * @throws RSBException when moving fails
     */
    @Override
    public boolean next() throws RSBException {
        try {
            if (resultSet == null) {
                return false;
            } else
                return resultSet.next();
        } catch (Exception exception) {
            throw new RSBException("MultipleResultSet", StringUtils.describe(exception), exception);
        }
    }

    /**
     * Moves to the previous row.
     *
     * @return true when moved
     * @throws RSBException when moving fails
     */
    @Override
    public boolean previous() throws RSBException {
        try {
            if (resultSet == null) {
                return false;
            } else
                return resultSet.previous();
        } catch (Exception exception) {
            throw new RSBException("MultipleResultSet", StringUtils.describe(exception), exception);
        }
    }

    @Override
    public boolean skip(int rows) throws RSBException {
        try {
            if (resultSet == null) {
                return false;
            } else
                return resultSet.skip(rows);
        } catch (Exception exception) {
            throw new RSBException("MultipleResultSet", StringUtils.describe(exception), exception);
        }
    }

    /**
     * Closes the active result set and statement.
     *
     * @throws RSBException when closing fails
     */
    @Override
    public void close() throws RSBException {
        try {
            // The result set is closed before its statement.
            if (resultSet != null) {
                resultSet.close();
            }

            if (statement != null) {
                statement.close();
            }
        } catch (Exception exception) {
            throw new RSBException("MultipleResultSet", StringUtils.describe(exception), exception);
        }
    }

    /**
     * Returns metadata for the active result set.
     *
     * @return column metadata
     * @throws RSBException when metadata lookup fails
     */
    @Override
    public ColumnMetadata[] getColumnMetadata() throws RSBException {
        try {
            if (resultSet == null) {
                return null;
            } else
                return resultSet.getColumnMetadata();
        } catch (Exception exception) {
            throw new RSBException("MultipleResultSet", StringUtils.describe(exception), exception);
        }
    }

    /**
     * Returns a value from the active result set.
     *
     * @param ordinal column index
     * @return column value
     * @throws RSBException when retrieval fails
     */
    @Override
    public Object getObject(int ordinal) throws RSBException {
        try {
            // Requires an active result set.
            return resultSet.getObject(ordinal);
        } catch (Exception exception) {
            throw new RSBException("MultipleResultSet", StringUtils.describe(exception), exception);
        }
    }

    @Override
    public Object getValue(int ordinal, int sqlType) throws Exception {
        try {
            return resultSet.getValue(ordinal, sqlType);
        } catch (Exception exception) {
            throw new RSBException("MultipleResultSet", StringUtils.describe(exception), exception);
        }
        
    }

    @Override
    public int getRowCount() throws Exception {
        if (resultSet != null) {
            // With no active result this gives 0 rows, while getUpdateCount gives -1.
            return resultSet.getRowCount();
        } else
            return 0;
    }

    @Override
    public int getUpdateCount() throws Exception {
        if (resultSet != null) {
            return resultSet.getUpdateCount();
        } else
            return -1;
    }

    /**
     * Sets options on the active result set.
     *
     * @param options options
     */
    @Override
    public void setOptions(FetchOptions options) {
        // Requires an active result set.
        resultSet.setOptions(options);
    }

    /**
     * Returns the active result set.
     *
     * @return result set
     */
    public ExecutionOptions getResultSet() {
        return resultSet;
    }

}
