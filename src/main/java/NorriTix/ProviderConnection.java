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
    private CachingMetaConnection metadataCache;
    private QueryCacheManager cacheManager;
    private LocalCache queryCache;

    public ProviderConnection(ConnectionConfig config) {
        this.config = config;
        this.provider = new ScriptProvider(this);
        getProperties().setEngine(this);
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

    /**
     * The provider when it is one of the type given (such as a TableTypeSource), else null.
     */
    public Object getProvider(Class type) {
        return type.isInstance(provider) ? provider : null;
    }

    /**
     * The metadata cache, which keeps the tables, columns, procedures and their parameters the
     * scripts give in the cache database, when CacheMetadata is set; else null.
     */
    public synchronized CachingMetaConnection getMetadataCache() {
        if (metadataCache == null && getBoolean("CacheMetadata", false)) {
            metadataCache = new CachingMetaConnection(getProperties(), new QueryConnector(this, getProviderName()));
        }
        return metadataCache;
    }

    public String getProperty(String name) {
        return getProperties().get(name);
    }

    /**
     * The kind of authentication the connection uses: its AuthScheme.
     */
    public String getAuthType() {
        return getProperty("AuthScheme");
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
        if (cacheManager != null) {
            try {
                cacheManager.close();
            } catch (Exception ex) {
                // the cache databases' connections are gone either way
            }
            cacheManager = null;
            queryCache = null;
        }
    }

    /**
     * The cache databases of the connection: the cache (CacheLocation, or CacheProvider and
     * CacheConnection) and the query cache, opened on first use and closed with the connection.
     */
    public synchronized QueryCacheManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = new QueryCacheManager(this);
        }
        return cacheManager;
    }

    public LocalCache getLocalCache() {
        return getCacheManager().getLocalCache();
    }

    /**
     * The query cache (QueryCache): the tables of the memory cache database.
     */
    public synchronized LocalCache getQueryCache() throws Exception {
        if (queryCache == null) {
            queryCache = new LocalCache(this, getCacheManager().getMemoryCache(true).getConnection());
        }
        return queryCache;
    }

    /**
     * A connection to the cache database of its own (own), else the connection's shared one: the
     * BulkTransfer CACHE statements write through, MariaDB's through MariaDBDataAccess.
     */
    public DbConnection createDataAccess(boolean own) throws Exception {
        return own ? getCacheManager().createLocalCache() : getLocalCache();
    }

    /**
     * The columns of the table.
     */
    public ColumnInfo[] getTableColumns(String catalog, String schema, String table) throws Exception {
        return getProvider().getColumns(catalog, schema, table, null);
    }

    /**
     * The columns of the table as the options ask: through the metadata cache when cached is set
     * (its entry for the table dropped first with refresh), else from the table's script; with
     * strict, a table of no columns is an error.
     */
    public ColumnInfo[] getColumnMetadata(String catalog, String schema, String table, MetadataOptions options) throws Exception {
        if (options.refresh && getMetadataCache() != null) {
            getMetadataCache().invalidateTableCache("sys_tablecolumns", catalog, schema, table);
        }
        ColumnInfo[] columns = options.cached ? getTableColumns(catalog, schema, table) : getProvider().readColumns(catalog, schema, table, null);
        if (options.strict && columns.length == 0) {
            throw new RSBException("META", "The table [" + table + "] has no columns.");
        }
        return columns;
    }

    /**
     * How the connection writes values as text: in Locale.US, with no flags.
     */
    public FormatOptions getFormatSettings() {
        return new FormatOptions();
    }

    /**
     * The dialect the connection's SQL is written in.
     */
    public SqlDialectBase getDialect() {
        return new SqlDialectBase();
    }

    /**
     * The source and destination the cache's status table names for the connection: its catalog
     * and schema.
     */
    public String getCacheSource() {
        return getProperties().getCatalog();
    }

    public String getCacheTarget() {
        return getProperties().getSchema();
    }

    /**
     * Logs the message, of the category and area given, at the level (LogFile, Verbosity).
     */
    public void logMessage(String message, int level, String category, String area) {
        if (getLogger() != null) {
            getLogger().log(level, category, message, new String[0], category, area);
        }
    }

    /**
     * Whether the statements the connection runs are recorded (AppAttributeUtil.recordExecution):
     * when it has a log.
     */
    public boolean isAuditEnabled() {
        return getLogger() != null;
    }

    /**
     * Where the connection tells of the queries it has run.
     */
    public QueryEventLog getEventSink() {
        return new QueryEventLog(getLogger());
    }

    /**
     * The folder of the schema files (Location), or null.
     */
    public String getLocation() {
        return getProperties().getLocation();
    }

    public String getConnectionId() {
        return getProperties().getConnectionId();
    }

    /**
     * The key under which ConnectionCache holds the job a statement of this connection runs, or
     * null when none runs.
     */
    public String getConnectionKey() {
        for (ConnectionEntry entry : ConnectionCache.findEntries(null, null)) {
            if (entry.getSource() instanceof AbstractRowSource && ((AbstractRowSource) entry.getSource()).connection == this) {
                return entry.key;
            }
        }
        return null;
    }

    /**
     * The connection's settings as a connection string (name='value';...), in which the cache
     * options are CacheProvider, CacheConnection, CacheDriver and the pairs of CacheOptions.
     */
    public String getCacheOptions() {
        StringBuilder sb = new StringBuilder();
        for (String name : getProperties().getPropertyNames()) {
            String value = getProperty(name);
            if (value != null) {
                sb.append(name).append("='").append(value.replace("'", "''")).append("';");
            }
        }
        return sb.toString();
    }

    /**
     * The kind of driver the connection was made by, as the driver names its connection configs.
     */
    public String getDriverName() {
        return "JDBC Driver";
    }

    /**
     * The procedure of the name; fails when there is none.
     */
    public ProcedureInfo getProcedureInfo(String catalog, String schema, String name) throws RSBException {
        ProcedureInfo info = provider.getProcedure(name);
        if (info == null) {
            throw ExceptionFactory.create("Procedure", "The procedure [{0}] does not exist.", name);
        }
        return info;
    }

    /**
     * The tables and, as type VIEW, the local views of the catalog, schema and table given (null
     * for any; names in any case) whose type is one of types (null for any): each with its
     * description (includeDescriptions) and, for a table of a schema file, the attributes the file
     * sets as properties; sorted by name with sortTables.
     */
    public ItemKey[] getTables(String catalog, String schema, String table, String[] types, TableQueryOptions options) throws Exception {
        java.util.List<String[]> rows = provider.listTables();
        for (String view : getViews().getViewNames(null)) {
            rows.add(new String[] { ScriptProvider.CATALOG, ScriptProvider.SCHEMA, view, "VIEW", "" });
        }
        java.util.List<ItemKey> res = new java.util.ArrayList<ItemKey>();
        for (String[] t : rows) {
            if ((catalog == null || catalog.equalsIgnoreCase(t[0])) && (schema == null || schema.equalsIgnoreCase(t[1]))
                    && (table == null || table.equalsIgnoreCase(t[2])) && (types == null || StringUtils.indexOfIgnoreCase(types, t[3]) >= 0)) {
                java.util.ArrayList<String> values = new java.util.ArrayList<String>();
                if (options.includeDescriptions) {
                    values.add("Description=" + t[4]);
                }
                ItemKey file = "TABLE".equals(t[3]) ? AppAttributeUtil.getTableAttributes(config.getContext(), t[2], false) : null;
                if (file != null) {
                    values.addAll(java.util.Arrays.asList(file.getValues()));
                }
                res.add(new ItemKey(t[0], t[1], t[2], t[3], null, null, false, values));
            }
        }
        if (options.sortTables) {
            res.sort((a, b) -> a.getFolderPath().compareToIgnoreCase(b.getFolderPath()));
        }
        return res.toArray(new ItemKey[0]);
    }

    /**
     * The columns of a table or a local view.
     */
    public ColumnInfo[] getColumns(ItemKey table) throws Exception {
        if ("VIEW".equals(table.getItemName())) {
            KeyMaterial query = getViews().rewriteNestedQuery(new TableRef(null, null, table.getFolderPath()), true).getSubquery();
            return new SchemaResultSet(provider, query, new java.util.ArrayList<Object[]>()).getColumns();
        }
        return provider.getColumns(table.getSiteUrl(), table.getLibraryName(), table.getFolderPath(), null);
    }

    /**
     * The index columns of the tables of the catalog, schema and table given (null for any), as
     * the SYS_INDEXES script (coreListIndexes) lists them for each table; with uniqueOnly, those
     * of unique indexes. A column's position counts from 1 in each index.
     */
    public PrivilegeInfo[] getIndexes(String catalog, String schema, String table, IndexQuery query) throws Exception {
        java.util.List<PrivilegeInfo> res = new java.util.ArrayList<PrivilegeInfo>();
        for (ItemKey t : getTables(catalog, schema, table, new String[] { "TABLE" }, new TableQueryOptions())) {
            Hashtable<String, String> input = new Hashtable<String, String>();
            input.put("TableName", t.getFolderPath());
            Hashtable<String, Integer> positions = new Hashtable<String, Integer>();
            for (rssbus.RSBItem item : provider.readTable("sys_indexes", input)) {
                boolean unique = StringUtils.toBoolean(item.getAttr("IsUnique"), false);
                String index = StringUtils.defaultIfEmpty(item.getAttr("IndexName"), "");
                if (!query.uniqueOnly || unique) {
                    positions.put(index, positions.containsKey(index) ? positions.get(index) + 1 : 1);
                    res.add(new PrivilegeInfo(t.getSiteUrl(), t.getLibraryName(), t.getFolderPath(), index, item.getAttr("ColumnName"),
                            unique, StringUtils.toBoolean(item.getAttr("IsPrimary"), false),
                            StringUtils.toInt(item.getAttr("Type"), java.sql.DatabaseMetaData.tableIndexOther), item.getAttr("SortOrder"),
                            positions.get(index)));
                }
            }
        }
        return res.toArray(new PrivilegeInfo[0]);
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
