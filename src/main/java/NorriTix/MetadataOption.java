package NorriTix;

/**
 * What the provider says about itself, each with the value it has unless the provider sets
 * another.
 */
public enum MetadataOption {
  /**
   * The cache options a data sync prefers for this source; none.
   */
  PreferredCacheOptions(""),

  /**
   * Whether the provider answers schema-only queries itself; else the engine does.
   */
  SupportSchemaOnlyQuery(Boolean.FALSE),

  /**
   * Whether a query may name columns a table does not declare.
   */
  FlexibleSchema(Boolean.FALSE),

  /**
   * The OAuth the provider's connections sign in with; none, so a connection chain has no sign-in
   * layer (RSBHelper.buildChain).
   */
  UseOAuth(""),

  /**
   * Whether the source evaluates the SQL functions of a query itself.
   */
  SourceResolvesFunctions(Boolean.FALSE),

  /**
   * Whether the provider answers queries without a table itself; else the engine does.
   */
  SupportNoTableQuery(Boolean.FALSE),

  /**
   * The SQL dialect statements are written back in for the scripts.
   */
  Dialect("Sqlite"),

  /**
   * The format the values of a procedure's parameters that are dates are given to it in; empty:
   * yyyy-MM-dd HH:mm:ss.
   */
  SourceDatetimeStringFormat(""),

  /**
   * Columns sys_tables adds, each "name=property": the column takes each table's property of
   * that name.
   */
  CustomizedSysTables(new String[0]),

  /**
   * Whether sys_tables lists the tables of every catalog and schema.
   */
  ExpandCatalogSchemas(Boolean.TRUE),

  /**
   * Whether sys_tables lists the tables sorted by name.
   */
  SortTables(Boolean.TRUE),

  /**
   * The metadata the cache (CacheMetadata) fills for all tables at once: with "Columns", the
   * columns of every table are read and cached on the first request for the columns of one.
   */
  QueryFullMetadata(new String[0]),

  /**
   * How many items a page provider read in parallel holds before its reader takes them.
   */
  ParallelPageProviderQueueSize(Integer.valueOf(5000)),

  /**
   * Whether the source has several catalogs, several schemas, and whether a name gives either
   * a catalog or a schema but not both; without several, the connection's catalog or schema
   * stands for a name not given.
   */
  SupportsMultipleCatalogs(Boolean.FALSE),
  SupportsMultipleSchemas(Boolean.FALSE),
  SupportsOnlyCatalogOrSchema(Boolean.FALSE);

  private final Object defaultValue;

  MetadataOption(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  public Object getDefault() {
    return defaultValue;
  }
}
