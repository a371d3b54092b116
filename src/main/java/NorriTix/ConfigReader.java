package NorriTix;

import java.util.Hashtable;

/**
 * The provider's configuration: its metadata options.
 */
public class ConfigReader {
  public static final ConfigReader instance = new ConfigReader();

  /**
   * The operations scripts call by name, each name with its class; parts that bring operations
   * register them here.
   */
  public static final Hashtable<String, Class> operations = new Hashtable<String, Class>();

  private final Hashtable<MetadataOption, Object> options = new Hashtable<MetadataOption, Object>();

  private ConfigReader() {
    for (MetadataOption option : MetadataOption.values()) {
      options.put(option, option.getDefault());
    }
  }

  public Object getOption(MetadataOption option) {
    return options.get(option);
  }
}
