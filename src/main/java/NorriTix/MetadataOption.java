package NorriTix;

/**
 * What the provider says about itself, each with the value it has unless the provider sets
 * another.
 */
public enum MetadataOption {
  /**
   * The cache options a data sync prefers for this source; none.
   */
  PreferredCacheOptions("");

  private final Object defaultValue;

  MetadataOption(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  public Object getDefault() {
    return defaultValue;
  }
}
