package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

/**
 * The engine's side of a driver connection: the connection config the driver made, the settings
 * read from it, the provider of its tables and procedures, and the licence state.
 */
public class ProviderConnection extends DateContext {
    private final ConnectionConfig config;
    private final ScriptProvider provider;
    private boolean closed;

    public ProviderConnection(ConnectionConfig config) {
        this.config = config;
        this.provider = new ScriptProvider(this);
    }

    public ConnectionConfig getConfig() {
        return config;
    }

    /**
     * The connection object scripts and operations find under "connection".
     */
    public ConnectionProperties getProperties() {
        return (ConnectionProperties) config.getContext().getObject("connection");
    }

    public ScriptProvider getProvider() {
        return provider;
    }

    public String getProperty(String name) {
        return getProperties().get(name);
    }

    public boolean getBoolean(String name, boolean def) {
        return StringUtils.toBoolean(getProperty(name), def);
    }

    /**
     * The option as the connection's property of its name sets it, else as the provider's
     * configuration does.
     */
    public boolean getBoolean(MetadataOption option, boolean def) {
        String value = getProperty(option.name());
        Object configured = ConfigReader.instance.getOption(option);
        return StringUtils.toBoolean(value != null ? value : configured == null ? null : configured.toString(), def);
    }

    public int getInt(String name, int def) {
        return StringUtils.toInt(getProperty(name), def);
    }

    public String getProviderName() {
        return "REST";
    }

    public MetaLogger getLogger() {
        return getProperties().getLogger();
    }

    /**
     * Whether the runtime key of the connection, or else the machine key, is a valid licence.
     */
    public boolean isLicensed() {
        String rtk = getProperty("RTK");
        if (StringUtils.isNullOrEmpty(rtk)) {
            rtk = LicenseChecker.checkMachineKey(12, ProviderConnection.class, new int[] { 0 });
        }
        return rtk != null && LicenseChecker.verifyRuntimeKey(12, null, rtk) == 0;
    }

    /**
     * False when the connection is read-only.
     */
    public boolean isWritable() {
        return !getBoolean("ReadOnly", false);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public ProcedureInfo getProcedureInfo(String catalog, String schema, String name) throws RSBException {
        return provider.getProcedure(name);
    }

    /**
     * The objects kept for the connection, such as its local views.
     */
    public ObjectCache getCache() {
        return getProperties().getCache();
    }

    /**
     * The local views of the connection, kept in the file UserDefinedViews names.
     */
    public LocalViewSchema getViews() {
        return LocalViewSchema.getInstance(this, getProperty("UserDefinedViews"));
    }

    /**
     * Where the cache of the AutoCache queries is kept.
     */
    public CacheConfig getCacheConfig() {
        return new CacheConfig(getProperty("CacheProvider"), getProperty("CacheConnection"));
    }

    /**
     * The settings of the data source the aliases of cached columns are made by.
     */
    public ConnectionProperties getSourceConfig() {
        return getProperties();
    }

    /**
     * The options statements run with; with includeCache the Cache* settings among them.
     */
    public Hashtable<String, String> createOptions(boolean includeCache) {
        Hashtable<String, String> res = new Hashtable<String, String>();
        for (String name : getProperties().getPropertyNames()) {
            String value = getProperty(name);
            if (value != null && (includeCache || !name.startsWith("cache"))) {
                res.put(name, value);
            }
        }
        return res;
    }
}
