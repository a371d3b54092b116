/*
 * Mutable holder pairing a query with an int state that starts at 0 and an optional error, with no
 * synchronization.
 */
package NorriTix;

class QueryResultHolder
{
	private QueryRequest query;
	private int state;
	private Exception error;
	
	public QueryResultHolder(QueryRequest query)
	{
		this.query = query;
		this.state = 0;
	}
	
	public QueryRequest getQuery()
	{
		return this.query;
	}
	
	public void setState(int state)
	{
		this.state = state;
	}
	
	public void setError(Exception error)
	{
		this.error = error;
	}
	
	public int getState()
	{
		return this.state;
	}
	
	public Exception getError()
	{
		return this.error;
	}
}
