/*
 * Exposes the settings held by the configured settings resource as an attribute store, mapping
 * each name to "settings:" + name. Reads go through fetchSettings, which sends GET, or GETIFNEW
 * once a copy is cached, with this object as listener. It then returns a copy of the entry in a
 * static cache keyed by port id. storeCache, the RequestListener method, is the only place that
 * fills that cache. Writes send SET or DELETE and then evict the entry, so the next read sends a
 * full GET. All instances share the cache, guarded by LOCK.
 */
package NorriTix;

import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBLogService;

public class SettingsAttributeStore extends AttributeProvider implements RequestListener{
	
	public static final String SETTINGS_NAME = "_settings";
	private static final String SETTINGS_PREFIX = "settings";
	
	/**
	 * Guards the static cache and keeps each request together with its cache read or eviction.
	 * Java monitors are reentrant, so evictCache can lock again while LOCK is already held.
	 */
	private static final Object LOCK = new Object();
	private static HashMap<String,AttributeSet> cache = new HashMap<String,AttributeSet>();
	private static String lastKey = null;
	
	private ConnectionContext cnn = null;
	
	/**
	 * constructor of settings store. 
	 * @param cnn
	 */
	public SettingsAttributeStore( ConnectionContext cnn){
		this.cnn = cnn;
		prefix = SETTINGS_NAME;
	}
	
	/**
	 * not supports creating a child, return a new instance
	 */
	@Override
	public AttributeSet createChild(String childName, boolean forceCreate) throws RSBException {
		
		// A child is simply another store on the same connection, sharing the same static cache.
		return new SettingsAttributeStore(cnn);
	}
	/**
	 * Gets a specific attribute.
     * 
     * @param name The attribute name. 
     * @param autoCreate    Whether or not to automatically create the attribute collection,
     *                  if it does not exist.
     */
	@Override
	public String getAttr(String name, boolean autoCreate) throws RSBException {
		// "name#2" reads the second value of "name". With no suffix, or a suffix that does not
		// parse, the first value (index 1) is read.
		int idx = 1;
		if (!StringUtils.isBlank(name)) {
			String[] parts = StringUtils.split(name, true, "#");
			name = parts[0];
			if (parts.length > 1)
			{
				try {
					idx = StringUtils.toInt(parts[1], 1);
				} catch (Exception e1) {
					//do nothing
				} 
			}
			
		}
		return getValue(name, autoCreate, idx);
	}

	@Override
	public String getValue(String name, boolean forceCreate, int index) throws RSBException {
		
		AttributeSet set = fetchSettings(cnn, this);
		return set.getValue(SETTINGS_PREFIX + ":" + name, false, index);
	}
	
	@Override
	public Vector getValues(String name, boolean forceCreate) {

		try
		{
		AttributeSet set = fetchSettings(cnn, this);
		return set.getValues(SETTINGS_PREFIX + ":" + name, forceCreate);
		}
		catch(RSBException ex)
		{
			// return null silently
		}
		return null;

	}
	
	/**
	 * the set action will send to resource get the request.
	 */
	@Override
	public void put(String name, String value) throws RSBException {
		AttributeSet a = cnn.newAttributes();
		a.setAttr("action", "SET");
		a.setAttr(SETTINGS_PREFIX + ":" + name, value);

		synchronized (LOCK) {
			sendRequest(cnn, a, this);
			evictCache(cacheKey(cnn));
		}
	}
	
	@Override
	public Vector listAttrs(String name, boolean forceCreate){
		
		Vector vec = new Vector();
		if( StringUtils.isBlank(name)){
			// A blank name lists every setting through the "*" pattern.
			name = "*";
		}
		try {
			AttributeSet a = fetchSettings(cnn, this);
			Vector keys = new Vector(a.getChild(SETTINGS_PREFIX + ":" + name, false).getNames());
			
			for (Object s1 : keys)
	        {
	            // Strips the "settings:" prefix (8 characters plus the colon), so
	            // "settings:timeout" is listed as "timeout".
	            vec.add(s1.toString().substring(SETTINGS_PREFIX.length() + 1));
	        }
			
		} catch (Exception ex) {
            ((RSBLogService)cnn.getService("log.service")).logError(ex);
        }
		
		return vec;
	}

	/**
     * Delete a specific attribute.
     */
	@Override
	public void deleteAttr(String name)throws RSBException {
		if (name.indexOf(':') > -1)
            throw new RSBException("clearAttr", "The Settings item only supports delete one attribute at one time.");

		AttributeSet a = cnn.newAttributes();
		a.setAttr("action", "DELETE");
		a.setAttr(SETTINGS_PREFIX  + ":" + name, "");

		synchronized (LOCK) {
			sendRequest(cnn, a, this);
			evictCache(cacheKey(cnn));
		}
	}
	
	@Override
	public void putAll(AttributeSet attrs, boolean forceCreate) throws RSBException
    {
        AttributeSet a = cnn.newAttributes();
        a.setAttr("action", "SET");

        for(Object s : attrs.getNames())
        {
        	String skey = s.toString();
            // Indexes are 1-based. A name with 3 values adds entries 1 to 3 under "settings:" +
            // name, all sent in one SET request.
            for(int i = 0 ; i < attrs.getAttrCount(skey, false) ; i++)
            {
                String sval = attrs.getValue(s.toString(), false, i + 1);
                a.addAttr(SETTINGS_PREFIX  + ":"  + skey, sval);
            }
        }

        synchronized (LOCK)
        {
            sendRequest(cnn, a, this);
            evictCache(cacheKey(cnn));
        }
    }

    @Override
    public int getAttrCount(String name, boolean forceCreate) throws RSBException
    {
    	AttributeSet a = fetchSettings(cnn, this);

    	return a.getAttrCount(SETTINGS_PREFIX + ":" + name, false);
       
    }
    
    @Override
    public void storeCache(ConnectionContext ctx, AttributeSet attrs) throws RSBException
    {
    
        synchronized(LOCK)
        {
        	// Stores a separate set filled from attrs rather than attrs itself, keyed by ctx's
        	// port id.
        	AttributeSet copy = cnn.newAttributes();
            copy.putAll(attrs, false);
            cache.put(cacheKey(ctx), copy);
        }
    }

	private static AttributeSet fetchSettings(ConnectionContext cnn, RequestListener lsn) throws RSBException {
		synchronized (LOCK)
        {
            AttributeSet attrs = cnn.newAttributes();
            // only ask for changes once a cached copy exists
            String action = getCached(cacheKey(cnn)) == null ? "GET" : "GETIFNEW";
            attrs.setAttr("action", action);

            
            sendRequest(cnn, attrs, lsn);
        
            // Read under the lock, so a write or delete on another thread cannot evict the entry
            // between the request and the read.
            return AttributeSet.copyOf(getCached(cacheKey(cnn)), false);
        }
	}

	private static void sendRequest(ConnectionContext cnn, AttributeSet attrs, RequestListener lsn) throws RSBException {
		String rs = ServerConfig.settingsResource;
		
		// When no settings resource is configured, no request is sent and reads see only what is
		// already cached.
		if (!StringUtils.isBlank(rs)) cnn.request(rs, attrs, lsn, cnn.newAttributes(), null);
	}

	private static String cacheKey(ConnectionContext ctx) throws RSBException {
	
		// The key is the port id (or empty when unset) plus ":GLOBAL:", e.g. "8080:GLOBAL:" or
		// ":GLOBAL:", so stores on the same port share one entry.
		return StringUtils.defaultIfEmpty(ctx.getConfig().getAttr("connect:portid"), "") + ":GLOBAL:";
	}

	private static void evictCache( String cacheKey)
    {
        synchronized(LOCK)
        {
            cache.remove(cacheKey);
        }
    }

	private static AttributeSet getCached(String cacheKey) {
		// Only called while LOCK is held.
		if (cache.containsKey(cacheKey)) {
			return cache.get(cacheKey);

		}
		return null;
	}
}
