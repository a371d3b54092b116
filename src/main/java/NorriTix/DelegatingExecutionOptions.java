/*
 * Base for ExecutionOptions wrappers that forward most calls to a delegate, which a subclass may
 * set later through the protected field. With no delegate each forwarded call falls back to a
 * fixed result: false for next, wasNull and isNull; null for columns and values; 0 for fetch size;
 * -1 for row count. In that case close and setListener do nothing. Subclasses override only the
 * calls whose behaviour they change.
 */
package NorriTix;

public abstract class DelegatingExecutionOptions implements ExecutionOptions {
	
	protected ExecutionOptions delegate;
	
	protected DelegatingExecutionOptions() {}
	
	protected DelegatingExecutionOptions(ExecutionOptions delegate) {
		this.delegate = delegate;
	}
	
	public ExecutionOptions getDelegate() {
		return delegate;
	}
	
	/**
	 * getIndex is not forwarded and returns -1 whether or not a delegate is set.
	 */
	public int getIndex() throws Exception {
		return -1;
	}
	
	@Override
	public boolean next() throws Exception {
		if (delegate != null) {
			return delegate.next();
		}
		return false;
	}

	@Override
	public boolean wasNull() throws Exception {
		if (delegate != null) {
			return delegate.wasNull();
		}
		return false;
	}

	@Override
	public boolean isNull(int ordinal) throws Exception {
		if (delegate != null) {
			return delegate.isNull(ordinal);
		}
		return false;
	}

	@Override
	public void close() throws Exception {
		if (delegate != null) {
			delegate.close();
		}
	}

	@Override
	public ColumnInfo[] getColumns() throws Exception {
		if (delegate != null) {
			return delegate.getColumns();
		}
		return null;
	}

	@Override
	public Object getObject(int ordinal) throws Exception {
		if (delegate != null) {
			return delegate.getObject(ordinal);
		}
		return null;
	}

	@Override
	public Object getValue(int ordinal, int sqlType) throws Exception {
		if (delegate != null) {
			return delegate.getValue(ordinal, sqlType);
		}
		return null;
	}

	@Override
	public int getFetchSize() {
		if (delegate != null) {
			return delegate.getFetchSize();
		}
		return 0;
	}

	@Override
	public int getRowCount() throws Exception {
		if (delegate != null) {
			return delegate.getRowCount();
		}
		return -1;
	}

	@Override
	public void setListener(ExecutionListener callback) {
		if (delegate != null) {
			delegate.setListener(callback);
		}
	}	
}
