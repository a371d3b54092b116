/*
 * Holds the state of one iteration as string wrappers and primitives behind getters and setters:
 * source location, query parts, paging, position, row count and flags. The constructor creates
 * every wrapper and then calls reset, which clears them and restores the numeric and flag
 * defaults, so one object can be reused across runs. clone returns a copy whose string wrappers
 * are new objects, so changing the copy's text fields leaves the original untouched.
 */
package NorriTix;

public class IteratorState implements Cloneable
{
	/**
	 * Read and written through getFilePath and setFilePath.
	 */
	private StringBuilderWrapper fileePath;
	private StringBuilderWrapper fileName;
	private boolean eof;
	private StringBuilderWrapper query;
	private StringBuilderWrapper table;
	private StringBuilderWrapper schema;
	private StringBuilderWrapper catalog;
	private StringBuilderWrapper url;
	private StringBuilderWrapper userName;
	private long offset;
	private StringBuilderWrapper filter;
	private StringBuilderWrapper cursorName;
	private StringBuilderWrapper sortOrder;
	private StringBuilderWrapper groupBy;
	private StringBuilderWrapper having;
	private boolean paged;
	private boolean ascending;
	private int pageSize;
	private int pageIndex;
	private StringBuilderWrapper iteratorId;
	private StringBuilderWrapper statement;
	private long timestamp;	
	private StringBuilderWrapper rowTag;
	private boolean closed;
	private int rowCount;

	/**
	 * The wrappers must exist before reset runs, because reset calls clear on each of them;
	 * calling reset first would throw NullPointerException.
	 */
	public IteratorState()
	{
		fileePath = new StringBuilderWrapper();
		fileName = new StringBuilderWrapper();
		query = new StringBuilderWrapper();
		table = new StringBuilderWrapper();
		schema = new StringBuilderWrapper();
		catalog = new StringBuilderWrapper();
		url = new StringBuilderWrapper();
		userName = new StringBuilderWrapper();
		filter = new StringBuilderWrapper();
		cursorName = new StringBuilderWrapper();
		sortOrder = new StringBuilderWrapper();
		groupBy = new StringBuilderWrapper();
		having = new StringBuilderWrapper();
		iteratorId = new StringBuilderWrapper();
		statement = new StringBuilderWrapper();
		rowTag = new StringBuilderWrapper();
		
		reset();		
		
	}
	
	/**
	 * Restores the defaults without replacing any wrapper, so the same object can be reused; a new
	 * field has to be added here, in the constructor and in clone.
	 */
	public void reset()
	{
		eof = false;
		offset = 0;
		paged = false;
		ascending = false;
		pageSize = 0;
		// pageIndex and timestamp reset to -1 rather than 0, so after a reset they differ from
		// page index 0 and from a zero time.
		pageIndex = -1;
		timestamp = -1;
		closed = false;
		rowCount = 0;
				
		fileePath.clear();
		fileName.clear();
		query.clear();
		table.clear();
		schema.clear();
		catalog.clear();
		url.clear();
		userName.clear();
		filter.clear();
		sortOrder.clear();
		groupBy.clear();
		having.clear();
		iteratorId.clear();
		statement.clear();
		rowTag.clear();
		cursorName.clear();	
		
	}
	
	public String getFilePath()
	{
		// Getters and setters go through each wrapper's value; the wrapper objects themselves are
		// only replaced in clone.
		return fileePath.getValue();
	}
	
	public void setFilePath(String value)
	{
		fileePath.setValue(value);
	}
	
	public String getFileName()
	{
		return fileName.getValue();
	}
	
	public void setFileName(String value)
	{
		fileName.setValue(value);
	}
	
	public boolean isEof()
	{
		return eof;
	}
	
	public void setEof(boolean value)
	{
		eof = value;
	}
	
	public String getQuery()
	{
		return query.getValue();
	}
	
	public void setQuery(String value)
	{
		query.setValue(value);
	}
	
	public String getTable()
	{
		return table.getValue();
	}
	
	public void setTable(String value)
	{
		table.setValue(value);
	}
	
	public String getSchema()
	{
		return schema.getValue();
	}
	
	public void setSchema(String value)
	{
		schema.setValue(value);
	}
	
	public String getCatalog()
	{
		return catalog.getValue();
	}
	
	public void setCatalog(String value)
	{
		catalog.setValue(value);
	}
	
	public String getUrl()
	{
		return url.getValue();
	}
	
	public void setUrl(String value)
	{
		url.setValue(value);
	}
	
	public String getUserName()
	{
		return userName.getValue();
	}
	
	public void setUserName(String value)
	{
		userName.setValue(value);
	}
	
	public long getOffset()
	{
		return offset;
	}
	
	public void setOffset(long value)
	{
		offset = value;
	}
	
	public String getFilter()
	{
		return filter.getValue();
	}
	
	public void setFilter(String value)
	{
		filter.setValue(value);
	}
	
	public String getSortOrder()
	{
		return sortOrder.getValue();
	}
	
	public void setSortOrder(String value)
	{
		sortOrder.setValue(value);
	}
	
	public String getGroupBy()
	{
		return groupBy.getValue();
	}
	
	public void setGroupBy(String value)
	{
		groupBy.setValue(value);
	}
	
	public String getHaving()
	{
		return having.getValue();
	}
	
	public void setHaving(String value)
	{
		having.setValue(value);
	}
	
	public boolean isPaged()
	{
		return paged;
	}
	
	public void setPaged(boolean value)
	{
		paged = value;
	}
	
	public boolean isAscending()
	{
		return ascending;
	}
	
	public void setAscending(boolean value)
	{
		ascending = value;
	}
	
	public int getPageSize()
	{
		return pageSize;
	}
	
	public void setPageSize(int value)
	{
		pageSize = value;
	}
	
	public int getPageIndex()
	{
		return pageIndex;
	}
	
	public void setPageIndex(int value)
	{
		pageIndex = value;
	}
	
	public String getIteratorId()
	{
		return iteratorId.getValue();
	}
	
	public void setIteratorId(String value)
	{
		iteratorId.setValue(value);
	}
	
	public String getStatement()
	{
		return statement.getValue();
	}
	
	public void setStatement(String value)
	{
		statement.setValue(value);
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public void setTimestamp(long value)
	{
		timestamp = value;
	}
	
	public String getRowTag()
	{
		return rowTag.getValue();
	}
	
	public void setRowTag(String value)
	{
		rowTag.setValue(value);
	}
	
	public boolean isClosed()
	{
		return closed;
	}
	
	public void setClosed(boolean value)
	{
		closed = value;
	}
	
	public String getCursorName()
	{
		return cursorName.getValue();
	}
	
	public void setCursorName(String value)
	{
		cursorName.setValue(value);
	}
	
	public int getRowCount()
	{
		return rowCount;
	}
	
	public void setRowCount(int value)
	{
		rowCount = value;
	}
	
	/**
	 * super.clone copies the primitives, and each wrapper is then rebuilt. A shallow copy would
	 * share the wrappers, so a setter on either object would change both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		IteratorState copy = (IteratorState) super.clone();
		copy.fileePath = copyOf(fileePath);
		copy.fileName = copyOf(fileName);
		copy.query = copyOf(query);
		copy.table = copyOf(table);
		copy.schema = copyOf(schema);
		copy.catalog = copyOf(catalog);
		copy.url = copyOf(url);
		copy.userName = copyOf(userName);
		copy.filter = copyOf(filter);
		copy.cursorName = copyOf(cursorName);
		copy.sortOrder = copyOf(sortOrder);
		copy.groupBy = copyOf(groupBy);
		copy.having = copyOf(having);
		copy.iteratorId = copyOf(iteratorId);
		copy.statement = copyOf(statement);
		copy.rowTag = copyOf(rowTag);
		return copy;
	}
	
	/**
	 * Copies only the current value into a fresh wrapper.
	 */
	private static StringBuilderWrapper copyOf(StringBuilderWrapper source)
	{
		StringBuilderWrapper copy = new StringBuilderWrapper();
		copy.setValue(source.getValue());
		return copy;
	}
}
