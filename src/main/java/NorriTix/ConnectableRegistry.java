package NorriTix;

/**
 * Keyed store of Connectable instances. Every put, lookup and removal goes by id.
 */
public interface ConnectableRegistry {
	
	public void put( String id, Connectable conn );
	
	public Connectable get( String id );
	
	public void remove( String id );
	
	public void clear();
	
}
