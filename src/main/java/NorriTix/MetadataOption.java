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
  SourceDatetimeStringFormat("");

  private final Object defaultValue;

  MetadataOption(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  public Object getDefault() {
    return defaultValue;
  }
}
