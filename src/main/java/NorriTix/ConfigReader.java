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

  static {
    // The REST provider's operations under the names the built-in scripts call them by.
    operations.put("restadoGet", RestadoOperation.Get.class);
    operations.put("restadoSysTables", RestadoOperation.SysTables.class);
    operations.put("restadoSysTableColumns", RestadoOperation.SysTableColumns.class);
    operations.put("restadoCreateSchema", RestadoOperation.CreateSchema.class);
    operations.put("restadoTestConnection", RestadoOperation.TestConnection.class);
    operations.put("restadoDisconnect", RestadoOperation.Disconnect.class);
    // The OAuth procedures' operation: the cloud stores' sign-ins by the URI, else the generic
    // request (GenericRequest).
    operations.put("utiladoCloudOAuth", CloudConnectorOperation.class);
    // The core operations under their full names, which OperationAliases gives the scripts' short
    // names (coreListIndexes) for.
    operations.put("RSSBUS.COREOPS.LISTINDEXES", ListIndexesOperation.class);
    operations.put("RSSBUS.COREOPS.CLEARMETADATACACHE", CacheClearOperation.class);
    // The provider's own names, which generated schema files call, as RestProvider resolves them.
    RestProvider provider = new RestProvider();
    for (String format : new String[] { "jsonprovider", "xmlprovider" }) {
      for (String op : new String[] { "Get", "SysTables", "SysTableColumns", "CreateSchema", "TestConnection", "Disconnect" }) {
        try {
          operations.put(format + op, provider.resolveOperation(format + op).getClass());
        } catch (rssbus.RSBException ex) {
          throw new IllegalStateException(ex);
        }
      }
    }
    // The local file operations (ns FileOps/2.0) under the names scripts call them by.
    operations.put("file:listDir", FileLister.class);
    operations.put("file:copy", FileCopyOperation.class);
    operations.put("file:move", FileMoveOperation.class);
    operations.put("file:create", CreateFileOperation.class);
    operations.put("file:Receive", FileReceiver.class);
    // The JSON document operations: DOMGet reads mapped values below repeat elements, DOMSearch
    // lists the nodes below a path.
    operations.put("DOMGet", DomGetOperation.class);
    operations.put("DOMSearch", DomSearchOperation.class);
    // The script tools: an operation's inputs and outputs.
    operations.put("rsb:getinfo", GetInfoOperation.class);
    // The rows of a CSV document (ns CsvOps/v2), filtered by its record attributes.
    operations.put(CsvOperations.csvPrefix, RsbCsvOperation.class);
    // The SharePoint list statements, which run a batch from a temporary table (name#TEMP).
    operations.put("spsInsert", SharePointInsertOperation.class);
    operations.put("spsUpdate", UpdateOperation.class);
    operations.put("spsDelete", SpsDeleteOperation.class);
  }

  private final Hashtable<MetadataOption, Object> options = new Hashtable<MetadataOption, Object>();

  private ConfigReader() {
    for (MetadataOption option : MetadataOption.values()) {
      options.put(option, option.getDefault());
    }
  }

  public Object getOption(MetadataOption option) {
    return options.get(option);
  }

  /**
   * Sets the option's value, as the provider sets it.
   */
  public void setOption(MetadataOption option, Object value) {
    options.put(option, value);
  }

  public boolean getBoolean(MetadataOption option, boolean def) {
    Object value = getOption(option);
    return value instanceof Boolean ? (Boolean) value : StringUtils.toBoolean(value == null ? null : value.toString(), def);
  }

  /**
   * The entries of a list option; a text value holds them separated by commas.
   */
  public String[] getValues(MetadataOption option) {
    Object value = getOption(option);
    return value instanceof String[] ? (String[]) value : value == null ? null : StringUtils.split(value.toString(), true, ",");
  }
}
