package NorriTix;

/**
 * Keyed store of pooled connections. Every put, lookup and removal goes by id.
 */
public interface ConnectableRegistry {
	
	public void put( String id, PooledConnection conn );
	
	public PooledConnection get( String id );
	
	public void remove( String id );
	
	public void clear();
	
}
