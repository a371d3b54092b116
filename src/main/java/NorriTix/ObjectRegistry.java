package NorriTix;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides thread-safe storage for other classes.
 *
 * It is used for storing heavy-weight objects shared by different
 * processes.
 */
public class ObjectRegistry implements ObjectStore 
{

    /**
     * Hashtable used for storing objects
     */
    private Hashtable<String, Releasable> entries;
    
    private MetaLogger errorLog;

    /**
     * Creates new Object store
     */
    public ObjectRegistry(MetaLogger MetaLogger)
    {
        super();
        this.entries = new Hashtable<String, Releasable>();
        this.errorLog = MetaLogger;
    }
    
    /**
     * Lock object used to synchronize
     */
    private final Object lock = new Object();

    /**
     * Stores the object in the repository
     * @param key The key to be used to later find the object
     * @param object Object to be stored
     */
    @Override
    public void put(String key, Releasable object)
    {
        synchronized(lock)
        {
            this.entries.put(key, object);
        }
    }

    /**
     * Gets the object from the repository
     * @param key The key to be used to find the object
     * @return The object that is stored in the repository under the given key
     * or null if there is no such object in the repository.
     */
    @Override
    public Releasable get(String key)
    {
        // Returns null when the key is absent.
        synchronized(lock)
        {
            if(this.entries.containsKey(key))
            {
                return this.entries.get(key);
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Removes the object from the repository
     * @param key The key to be used to find the object
     */
    @Override
    public void remove(String key)
    {
        synchronized(lock)
        {
            this.entries.remove(key);
        }
    }

    /**
     * Clears the repository and closes entries that are
     * currently being stored.
     */
    @Override
    public void clear()
    {
        synchronized(lock)
        {
            Enumeration<String> keys = this.entries.keys();
            while(keys.hasMoreElements())
            {
                String key = keys.nextElement();
                Releasable elt = this.entries.get(key);
                try
                {
                	elt.close();
                }
                catch(Exception e)
                {
                	if (errorLog != null) {
	                	errorLog.log(4, "",
	                			StringUtils.describe(e));
                	}
                	// There is nothing we can do
                }
            }
            this.entries.clear();
        }
    }
}
