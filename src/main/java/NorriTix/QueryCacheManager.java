/*
 * Resolves cache settings from a connection's properties and lazily opens the cache stores it
 * owns. The driver comes from cachedriver or cacheprovider and the connection string from
 * cacheconnection or cachelocation, with the embedded Derby driver as the fallback.
 * validateSettings checks these values and parses querycache. The memory and file caches are
 * SQLite connections obtained through one lazily created ProviderFactory, and each getter creates
 * its store on first use and then returns the same instance. close() shuts the memory, file and
 * local caches, ignoring their failures, and closes the factory last.
 */
package NorriTix;

import java.io.File;
import java.net.URLDecoder;
import java.util.Hashtable;

import rssbus.RSBException;

public class QueryCacheManager
{
	/**
	 * Shares ConnectionProperties.lock, so the file probe in getCachePath is serialized with other
	 * code that holds that same lock.
	 */
	private static Object cacheLock = ConnectionProperties.lock;
	private static final String derbyDriverClass = "org.apache.derby.jdbc.EmbeddedDriver";
	private static final String androidDriverName = "cdata.android.sqlite";
	public String cacheFolder = "cache";

	// field variables
	private ProviderConnection settings;
	/**
	 * -1 means querycache was never set. validateSettings replaces it with the parsed number.
	 */
	private int queryCacheLimit = -1;

	private ProviderFactory connectionPool;
	private LocalCache localCache;
	private MemoryCacheDatabase memoryCache;
	private FileCacheDatabase fileCache;

	public QueryCacheManager(ProviderConnection connProps)
	{
		settings = connProps;
	}

	public void validateSettings() throws Exception
	{
		// make sure a cache connection is configured for non-Derby drivers
		String driverClass = getCacheDriver();
		String connectionString = getConnectionString();

		// Only drivers other than Derby are checked, through getConnectionString. An Android
		// driver therefore passes without cacheconnection, because a database name is derived for
		// it.
		if (!driverClass.equalsIgnoreCase(getDerbyDriver()))
		{
			if (StringUtils.isNullOrEmpty(connectionString))
			{
				throw ExceptionFactory.create("ConnectionException", "The Cache Connection property was not set.");
			}
		}

		String queryCache = settings.getProperty("querycache");
		if ((queryCache != null) && (queryCache.length() > 0))
		{
			// A non-numeric value such as "ten" makes parseInt fail and throws a
			// ConnectionException, instead of keeping a limit.
			queryCacheLimit = 0;
			try
			{
				queryCacheLimit = Integer.parseInt(queryCache);
			}
			catch (Exception ex)
			{
				throw ExceptionFactory.create("ConnectionException", "The QueryCache property requires a numeric value.");
			}
		}

	} // validateSettings

	/**
	 * Closes internal resources.
	 */
	public void close() throws Exception
	{
		// Each store is closed in its own try, so one failure does not leave the others open. Only
		// the factory's close can throw to the caller.
		if (memoryCache != null)
		{
			try
			{
				// close memory cache
				memoryCache.getConnection().close();
			}
			catch (Exception ex)
			{
			}
		}
		
		if (fileCache != null)
		{
			try
			{
				// close file cache
				fileCache.getConnection().close();
			}
			catch (Exception ex)
			{
			}
		}

		if (localCache != null)
		{
			try
			{
				localCache.close();
			}
			catch (Exception ex)
			{
			}
		}

		if (connectionPool != null)
		{
			connectionPool.close();
		}
	}

	public int getQueryCacheLimit()
	{
		return queryCacheLimit;
	}
	
	public MemoryCacheDatabase getMemoryCache(boolean create) throws Exception
	{
		// With create false, a store that was never opened is not made and null is returned.
		if ((memoryCache == null) && create)
		{
			String location = settings.getProperty("QueryCacheLocation");
			String safePath = StringUtils.isNullOrEmpty(location) ? ":memory:" : ("//" + location);

			DbConnectionHandle dbConn = createConnection("org.sqlite.JDBC", "jdbc:sqlite:" + safePath);
			dbConn.open();

			MemoryCacheDatabase memoryCache = new MemoryCacheDatabase();
			memoryCache.setConnection(dbConn);
			this.memoryCache = memoryCache;
		}

		return this.memoryCache;
	}
	
	public FileCacheDatabase getFileCache() throws Exception
	{
		if (fileCache == null)
		{
			String cachePath = getDefaultCachePath();

			// The field is assigned last, so an exception from initialize or open leaves fileCache
			// null and the next call tries again.
			DbConnectionHandle dbConn = createConnection("org.sqlite.JDBC", "jdbc:sqlite://" + cachePath);
			FileCacheDatabase fileCache = new FileCacheDatabase(cachePath);
			fileCache.initialize(null, cachePath);
			dbConn.open();
			fileCache.setConnection(dbConn);
			this.fileCache = fileCache;
		}

		return this.fileCache;
	}

	public LocalCache getLocalCache()
	{
		if (localCache == null)
		{
			localCache = createLocalCache();
		}

		return localCache;
	}

	/**
	 * A new connection to the cache database: MariaDB's through MariaDBDataAccess.
	 */
	public LocalCache createLocalCache()
	{
		// Builds a new instance on every call. getLocalCache keeps the first one for reuse and for
		// close().
		return MariaDBDataAccess.isMariaDb(getCacheDriver()) ? new MariaDBDataAccess(settings.getProperties()) : new LocalCache(settings, null);
	}

	public String getCachePath() throws RSBException
	{
		String result = "";

		String temp = settings.getLocation();
		String cachePath = StringUtils.getDirectoryName(temp);
		String shortPath = StringUtils.getDataPath(settings.getLocation(), false);

		// Remote locations skip both local candidates and fall through to the code-source name.
		if (UriHelper.isRemoteUri(temp))
		{
			cachePath = "";
			shortPath = "";
		}

		if (!StringUtils.isNullOrEmpty(cachePath))
		{
			return StringUtils.combinePath(cachePath, this.cacheFolder);
		}
		if (!StringUtils.isNullOrEmpty(shortPath))
		{
			return StringUtils.combinePath(shortPath, this.cacheFolder);
		}

		// Example: a code source of /opt/lib/prov.jar loses its leading slash, and its file name
		// without extension, prov, becomes the base for the data path.
		try
		{
			// get provider file name
			String providerDir = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
			// The code-source path may hold escapes such as %20, which are decoded before it is
			// used as a file path.
			providerDir = URLDecoder.decode(providerDir, "UTF-8");
			if (providerDir.startsWith("\\") || providerDir.startsWith("/"))
			{
				providerDir = providerDir.substring(1);
			}

			// extract main class name as file name
			File file = new File(providerDir);
			result = file.getName();
			int extIndex = result.lastIndexOf('.');
			if (extIndex > -1)
			{
				result = result.substring(0, extIndex);
			}
		}
		catch (Exception ex)
		{
		}

		cachePath = StringUtils.getDataPath(result, true);
		result = cachePath;

		// make sure we can open the file
		boolean canOpen = true;

		// Creates the file when it is absent and tries to delete it again in finally, so the check
		// does not keep a new file.
		synchronized (cacheLock)
		{
			File file = new File(cachePath);
			if (!file.exists())
			{
				try
				{
					canOpen = file.createNewFile();
				}
				catch (Exception ex)
				{
				}
				finally
				{
					if (file.exists())
					{
						try
						{
							file.delete();
						}
						catch (Exception ex)
						{
						}
					}
				}
				canOpen = canOpen || file.exists();
			}

			canOpen = canOpen || file.canRead() || file.canWrite();
		}

		if (!canOpen)
		{
			result = cachePath;
		}

		return result;
	}

	/**
	 * cachedriver wins. Otherwise cacheprovider is used, and an Android JDBC Driver connection
	 * with no provider maps to the Android SQLite driver name. Anything still empty becomes the
	 * Derby driver, so the result is never null or empty.
	 */
	public String getCacheDriver()
	{
		String result = null;

		// get the driver name
		String driverClass = settings.getProperty("cachedriver");
		if (StringUtils.isNullOrEmpty(driverClass))
		{
			// get the cache provider --> may need to convert to driver
			result = settings.getProperty("cacheprovider");
			String providerName = settings.getDriverName();

			if (StringUtils.isNullOrEmpty(result) && !StringUtils.isNullOrEmpty(providerName) && StringUtils.equalsIgnoreCase(providerName, "Android JDBC Driver"))
			{
				result = "cdata.android.sqlite";
			}
		}
		else
		{
			// get the driver directly
			result = driverClass;
		}

		if ((result == null) || (result.length() <= 0))
		{
			result = getDerbyDriver();
		}

		return result;
	}

	public String getConnectionString() throws RSBException
	{
		String driverClass = getCacheDriver();

		String connectionString = settings.getProperty("cacheconnection");
		if (StringUtils.isNullOrEmpty(connectionString))
		{
			// get the cache location --> may need to convert to connection string
			String location = getCacheLocation();

			// For Derby, a location L becomes jdbc:derby: plus L combined with cacheFolder plus
			// ;create=true. If combinePath throws, L is used as it is. An empty location leaves
			// the string unset.
			if (driverClass.toLowerCase().equals(getDerbyDriver().toLowerCase()))
			{
				if (!StringUtils.isNullOrEmpty(location))
				{
					try
					{
						location = StringUtils.combinePath(location, this.cacheFolder);
					}
					catch (Exception ex)
					{
					}
					connectionString = "jdbc:derby:" + location + ";create=true";
				}
			}
			else if (StringUtils.equalsIgnoreCase(driverClass, androidDriverName))
			{
				// use the cache location as database name, if known
				if (StringUtils.isNullOrEmpty(location))
				{
					// The Android driver takes a plain database name rather than a JDBC URL.
					connectionString = "cache.db";
				}
				else
				{
					connectionString = location;
				}
			}
		}

		// Any other driver without cacheconnection gets that property's null or empty value back.
		return connectionString;
	}

	public ReplicationOptions getCacheSettings()
	{
		ReplicationOptions result;

		// get the cache settings
		try
		{
			// Unparseable cache options fall back to a default ReplicationOptions instead of
			// failing the caller.
			result = ReplicationOptions.parseOptions(settings.getCacheOptions(), null, null);
		}
		catch (Exception ex)
		{
			result = new ReplicationOptions();
		}

		return result;
	}

	private static String getDerbyDriver()
	{
		return derbyDriverClass;
	}

	private String getCacheLocation()
	{
		String location = settings.getProperty("cachelocation");

		if (!StringUtils.isNullOrEmpty(location))
		{
			location = StringUtils.expandPath(location);
		}

		return location;
	}

	// connection pool
	private ProviderFactory getConnectionPool()
	{
		if (connectionPool == null)
		{
			connectionPool = new ProviderFactory(settings);
		}
		return connectionPool;
	}

	/**
	 * Every connection carries the user's connection id with the provider and URL, and comes from
	 * the shared factory.
	 */
	private DbConnectionHandle createConnection(String provider, String connectionString)
	{
		Hashtable con = new Hashtable();
		con.put("providername", provider);
		con.put("connectionstring", connectionString);
		con.put("userconnectionid", settings.getConnectionId());

		return getConnectionPool().getConnection(provider, con);
	} // createConnection

	private String getDefaultCachePath()
	{
		String cachePath = settings.getProperty("cachelocation");

		if (!StringUtils.isNullOrEmpty(cachePath))
		{
			// A set cachelocation is expanded and joined with cache.db. An unset one is returned
			// as read.
			cachePath = StringUtils.expandPath(cachePath);
			cachePath = StringUtils.combinePath(cachePath, "cache.db");
		}

		return cachePath;
	}
	
} // QueryCacheManager
