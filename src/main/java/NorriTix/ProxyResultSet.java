/*
 * Wraps another result set, delegating reads to it while running callbacks when a row advances and
 * on close. next calls the next-row callback with the wrapped set after each successful advance.
 * If that callback fails, the close callback runs with false and the failure is rethrown as
 * RSBException. close calls the close callback with true and then always closes the wrapped set.
 */
package NorriTix;

import rssbus.RSBException;

class ProxyResultSet implements ExecutionOptions {
    private ExecutionOptions resultSet;
    private ResultCallback closeLambda;
    private ResultCallback nextLambda;
    private ResultCallback failureNextLambda;

    public ProxyResultSet(ExecutionOptions rs, ResultCallback nextLambda, ResultCallback closeLambda) throws Exception {
        this.resultSet = rs;
        this.nextLambda = nextLambda;
        this.closeLambda = closeLambda;
        this.failureNextLambda = closeLambda;
    }

    /**
     * Always reports non-empty, without asking the wrapped set.
     */
    @Override
    public boolean isEmpty() throws Exception {
        return false;
    }


    @Override
    public boolean next() throws Exception {
        // Exceptions from the wrapped next itself fall outside the try below, so they propagate
        // unwrapped.
        boolean result = this.resultSet.next();
        try {
            if(result && nextLambda != null) nextLambda.invoke(this.resultSet);
            return result;
        } catch(Exception e) {
            try {
                // Errors from this cleanup callback are discarded, so the original failure is the
                // one reported.
                if(failureNextLambda != null) failureNextLambda.invoke(false);
            } catch(Exception ke) {
            }
            throw new RSBException("ProxyResultSet", StringUtils.describe(e), e);
        }
    }

    /**
     * Always false, whatever the flags.
     */
    @Override
    public boolean isEnabled(int flags) throws Exception {
        return false;
    }

    @Override
    public void close() throws Exception {
        try {
            try {
                if(closeLambda != null) closeLambda.invoke(true);
            } finally {
                this.resultSet.close();
            }
        } catch(Exception e) {
            throw new RSBException("ProxyResultSet", StringUtils.describe(e), e);
        }
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return this.resultSet.getColumns();
    }

    @Override
    public Object getObject(int columnIndex) throws Exception {
        return this.resultSet.getObject(columnIndex);
    }

    @Override
    public Object getObjectAt(int columnIndex, int rowOffset) throws Exception {
        return this.resultSet.getObjectAt(columnIndex, rowOffset);
    }

    @Override
    public int getRowCount() throws Exception {
        return resultSet.getRowCount();
    }

    @Override
    public int getPosition() throws Exception {
        return resultSet.getPosition();
    }

    @Override
    public void setLimit(RowLimit limit) {
        resultSet.setLimit(limit);
    }

    private ProxyResultSet() {
    }


}
