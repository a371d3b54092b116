/*
 * Implements DbConnection by forwarding each call to one of two held connections: the proxy when
 * an invocation handler has been set, otherwise the wrapped connection. The handler is only tested
 * for null as a switch and is never invoked here. Subclasses must fill wrapped (and proxy, when a
 * handler is set) before any forwarded call, or the call fails on a null target; initialize is
 * left abstract for them. flush is the one exception and always goes to the wrapped connection.
 */
package NorriTix;

import java.lang.reflect.InvocationHandler;

/**
 * Forwards calls to the proxy when an invocation handler is set, otherwise to the wrapped connection.
 */
public abstract class AbstractDelegatingStorage implements DbConnection {

    /**
     * Kept for subclasses; nothing in this class reads it.
     */
    protected ConnectionProperties session;
    protected DbConnection wrapped;
    /**
     * Receives calls only while invocationHandler is non-null.
     */
    protected DbConnection proxy;
    protected InvocationHandler invocationHandler;

    /**
     * Returns the wrapped connection even while a proxy is active, so callers can always reach the
     * underlying connection directly.
     */
    @Override public DbConnection getWrapped() throws Exception {
        return wrapped;
    }

    public abstract void initialize() throws Exception;

    @Override public int getPosition() throws Exception {
        // The handler test runs on every call, so setting or clearing invocationHandler later
        // switches the target for all subsequent calls.
        return this.invocationHandler != null ? proxy.getPosition() : wrapped.getPosition();
    }

    @Override public boolean isEndOfData() throws Exception {
        return this.invocationHandler != null ? proxy.isEndOfData() : wrapped.isEndOfData();
    }

    @Override public NamedValues[] getColumns() throws Exception {
        return this.invocationHandler != null ? proxy.getColumns() : wrapped.getColumns();
    }

    @Override public NamedValues[] getTables(String s) throws Exception {
        return this.invocationHandler != null ? proxy.getTables(s) : wrapped.getTables(s);
    }

    @Override public TableInfo[] getProcedures(String s, String s2, String s3, String[] strings) throws Exception {
        return this.invocationHandler != null ? proxy.getProcedures(s, s2, s3, strings) : wrapped.getProcedures(s, s2, s3, strings);
    }

    @Override public ColumnInfo[] getIndexes(String s, String s2, String s3) throws Exception {
        return this.invocationHandler != null ? proxy.getIndexes(s, s2, s3) : wrapped.getIndexes(s, s2, s3);
    }

    @Override public ProcedureInfo[] getPrimaryKeys(String s, String s2, String s3) throws Exception {
        return this.invocationHandler != null ? proxy.getPrimaryKeys(s, s2, s3) : wrapped.getPrimaryKeys(s, s2, s3);
    }

    @Override public ProcedureColumnInfo[] getStatistics(String s, String s2, String s3, int i) throws Exception {
        return this.invocationHandler != null ? proxy.getStatistics(s, s2, s3, i) : wrapped.getStatistics(s, s2, s3, i);
    }

    @Override public PrivilegeInfo[] getForeignKeys(String s, String s2, String s3) throws Exception {
        return this.invocationHandler != null ? proxy.getForeignKeys(s, s2, s3) : wrapped.getForeignKeys(s, s2, s3);
    }

    @Override public ProcedureColumn[] getExportedKeys(String s, String s2, String s3) throws Exception {
        return this.invocationHandler != null ? proxy.getExportedKeys(s, s2, s3) : wrapped.getExportedKeys(s, s2, s3);
    }

    @Override public ProcedureInfo[] getImportedKeys(String s, String s2, String s3) throws Exception {
        return this.invocationHandler != null ? proxy.getImportedKeys(s, s2, s3) : wrapped.getImportedKeys(s, s2, s3);
    }

    @Override public StatementHandle getStatement(SequencedItem sequencedItem) throws Exception {
        return this.invocationHandler != null ? proxy.getStatement(sequencedItem) : wrapped.getStatement(sequencedItem);
    }

    @Override public java.sql.ResultSetMetaData getResultSet(StatementHandle statementHandle) throws Exception {
        return this.invocationHandler != null ? proxy.getResultSet(statementHandle) : wrapped.getResultSet(statementHandle);
    }

    @Override public ExecutionOptions getBatch(StatementHandle statementHandle, ParameterList parameterList, int i) throws Exception {
        return this.invocationHandler != null ? proxy.getBatch(statementHandle, parameterList, i) : wrapped.getBatch(statementHandle, parameterList, i);
    }

    /**
     * begin, commit and rollback act on one transaction only while they reach the same target,
     * which holds as long as invocationHandler is not changed between them.
     */
    @Override public void begin() throws Exception {
        if (this.invocationHandler != null) proxy.begin();
        else wrapped.begin();
    }

    @Override public void commit() throws Exception {
        if (this.invocationHandler != null) proxy.commit();
        else wrapped.commit();
    }

    @Override public void flush() throws Exception {
        // Bypasses the proxy even when a handler is set.
        this.wrapped.flush();
    }

    @Override public void rollback() throws Exception {
        if (this.invocationHandler != null) proxy.rollback();
        else wrapped.rollback();
    }

    @Override public void setAutoCommit(boolean b) throws Exception {
        if (this.invocationHandler != null) proxy.setAutoCommit(b);
        else wrapped.setAutoCommit(b);
    }

    /**
     * Opening, resetting and releasing follow the same switch, so the target that was opened is
     * the one released only if the handler stays unchanged in between.
     */
    @Override public void open() throws Exception {
        if (this.invocationHandler != null) proxy.open();
        else wrapped.open();
    }

    @Override public void reset() throws Exception {
        if (this.invocationHandler != null) proxy.reset();
        else wrapped.reset();
    }

    @Override public void release() throws Exception {
        if (this.invocationHandler != null) proxy.release();
        else wrapped.release();
    }

    @Override public void setFetchSize(int i) throws Exception {
        if (this.invocationHandler != null) proxy.setFetchSize(i);
        else wrapped.setFetchSize(i);
    }

    @Override public void cancel(StatementHandle statementHandle) throws Exception {
        if (this.invocationHandler != null) proxy.cancel(statementHandle);
        else wrapped.cancel(statementHandle);
    }
}
