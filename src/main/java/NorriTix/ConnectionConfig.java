/*
 * Turns an item node and a URI into the settings that one storage connection needs. The
 * constructors take the ConnectionProperties from the context, build the working item through
 * ItemFactory, and read charset and OverrideCharset from it. configure then classifies the URI by
 * provider type and fills the properties table and the relative path in that type's branch. After
 * the branch, remotepath and remotefile from the properties are appended, and a leading slash is
 * dropped except for local files. Callers read the results through the accessors and attach a
 * stream, handler and alternate stream with the setters.
 */
package NorriTix;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import rssbus.RSBCancellation;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class ConnectionConfig {

  /**
   * Set by the constructor; the local-file branch of configure replaces it with the platform path,
   * so getUri then returns the converted form.
   */
  private String uri;
  /**
   * Starts empty so the remotepath and remotefile appends still work for types whose branch never
   * assigns a path.
   */
  private String path = "";
  private ProviderType connectionType;
  private String charset;
  private boolean overrideCharset;
  /**
   * Starts as an empty table. The FTP, SFTP, HTTP and generic cloud branches replace it, the ABFS
   * branch adds entries to it, and the local, custom-stream and ADL branches leave it empty.
   */
  private Hashtable<String, String> properties = new Hashtable<String, String>();
  private RSBItem item;
  private final RSBCancellation cancellation;
  private final RSBContext context;
  /**
   * For the custom-stream type this is the stream cached on the connection, or null when none
   * could be opened; setStream may replace it later.
   */
  private DataStream stream = null;
  private CharSink handler;
  private ByteSink altStream;
  private final ConnectionProperties connection;
  private final MetaLogger connectionInfo;

  public ConnectionConfig(RSBContext context, RSBItem itemNode) throws RSBException {
    // Takes the URI from the item's URI attribute.
    this(context, itemNode, itemNode.getAttr("URI"));
  }

  public ConnectionConfig(RSBContext context, RSBItem itemNode, String uri) throws RSBException {
    this.uri = uri;
    this.context = context;
    // The context must hold "connection", a ConnectionProperties; "cancellation" may be absent.
    cancellation = (RSBCancellation)this.context.getObject("cancellation");
    connection = (ConnectionProperties)context.getObject("connection");
    connectionInfo = connection.getLogger();
    RSBItem tempSchemaNew = ItemFactory.create(itemNode);
    applyItem(tempSchemaNew);
  }

  /**
   * Stores the item before configure runs, because configure reads RowScanDepth and account from
   * it and writes connectionpoolkey and account back. Any exception from configure reaches the
   * caller as an RSBException built by ConnectionStrings.toRsbException.
   */
  private void applyItem(RSBItem tempSchemaNew) throws RSBException {
    item = tempSchemaNew;
    // A missing or empty charset attribute gives utf-8; OverrideCharset defaults to false.
    charset = StringUtils.defaultIfEmpty(item.getAttr("charset"), "utf-8");
    overrideCharset = StringUtils.toBoolean(item.getAttr("OverrideCharset"), false);
    try {
      configure(this.uri);
    } catch (Exception ex) {
      throw ConnectionStrings.toRsbException(ex);
    }
  }

  /**
   * Detection and most branches use the uri argument, while the HTTP and local branches use the
   * field; when called from applyItem both hold the same value.
   */
  private void configure(String uri) throws Exception{
    ConnectionProperties con = (ConnectionProperties)context.getObject("connection");
    connectionType = ConnectionStrings.detectStorageType(uri, con);
    if (connectionType == ProviderType.FTP || connectionType == ProviderType.FTPS) {
      properties = ConnectionStrings.parseFtpString(uri);
    } else if (connectionType == ProviderType.SFTP) {
      properties = ConnectionStrings.parseSftpString(uri);
    } else if (connectionType == ProviderType.HTTP || connectionType == ProviderType.HTTPS) {
      StringUtils.validate(this.uri);
      properties = new Hashtable<String, String>();
      // Each HTTP config stores a new id from StringUtils.newId as connectionpoolkey on its item,
      // and keeps the whole URI as the path.
      item.setAttr("connectionpoolkey", StringUtils.newId());
      path = this.uri;
    } else if (connectionType == ProviderType.LOCAL_FILE) {
      // Local paths keep their leading slash, because the strip at the end skips this type.
      this.uri = ConnectionStrings.toPlatformPath(this.uri);
      path = this.uri;
    } else if (connectionType == ProviderType.CUSTOM_STREAM) {
      ObjectCache res = con.getCache();
      // The opened stream is kept in the connection's cache under STREAM, so configs that share
      // the connection reuse the first one opened.
      DataStream stream = (DataStream)res.get("STREAM");
      if (stream == null) {
        // RowScanDepth defaults to 1000 and is multiplied by 2048 for StreamFactory.open, so the
        // default passes 2048000.
        int scan = StringUtils.toInt(getAttr("RowScanDepth"), 1000);
        // Each connection property value is tried in the order getPropertyNames gives, and the
        // first non-null stream is kept. If none opens, nothing is cached and the next config
        // tries again.
        for (Iterator it = con.getPropertyNames().iterator(); it.hasNext(); ) {
          stream = StreamFactory.open(con.getPropertyValue((String)it.next()), false, scan*2048);
          if (stream != null) {
            res.put("STREAM", stream);
            break;
          }
        }
      }
      // The local variable shadows the field, so this assignment is what stores the result.
      this.stream = stream;
    } else if (connectionType == ProviderType.ADL) {
      // An account in the host part of the URI wins over the account attribute. With neither, the
      // branch throws; otherwise the account found is written back to the item.
      RegexMatcher m = new RegexMatcher("adl:\\/\\/([a-zA-Z0-9]+)\\.azuredatalakestore.net[@/]");
      String account = m.match(uri).found() ?
        m.match(uri).group(1) : item.getAttr("account");
      if (StringUtils.isNullOrEmpty(account)) {
        throw new RSBException("",
          "You must specify an account by specifying it in the AzureAccount connection property or in the URI like (adl://Account.azuredatalakestore.net/PathToDirectoryOrFile;)");
      }
      item.setAttr("account", account);
      path = UriHelper.stripBaseUri(uri);
    } else if (connectionType == ProviderType.ABFS || connectionType == ProviderType.ABFSS) {
      String fileSystem = "";
      String account = item.getAttr("account");
      String azEnv = item.getAttr("AzureEnvironment");
      RegexMatcher matcher1 = new RegexMatcher("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)@([a-z0-9]+)\\.dfs\\.core\\.windows\\.net(\\/.*){0,1}");
      RegexMatcher matcher2 = new RegexMatcher("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)(\\/.*){0,1}");
      if (matcher1.isMatch(uri)) {
        RegexMatch match = matcher1.match(uri);
        fileSystem = match.group(1);
        account = match.group(2);
        path = match.group(3);
      } else if (matcher2.isMatch(uri)) {
        RegexMatch match = matcher2.match(uri);
        fileSystem = match.group(1);
        path = match.group(2);
      }
      // If neither pattern matches, the filesystem stays empty and the method throws here.
      if (StringUtils.isNullOrEmpty(fileSystem)) {
        throw new ConnectorException("Please specify the filesystem for the URI (e.g. abfss://myfilesystem/myuri)");
      }
      if (StringUtils.isNullOrEmpty(account)) {
        throw new ConnectorException("The AzureAccount connection property is required for connecting to Azure Data Lake Gen2 storage.");
      }
      properties.put("ADLGen2FileSystem", fileSystem);
      properties.put("ADLGen2Account", account);
      // StorageBaseURL, when set, is the service's address (a stand-in's on this machine).
      String base = item.getAttr("StorageBaseURL");
      // A StorageBaseURL without a trailing slash gets one appended. Without StorageBaseURL, the
      // domain comes from AzureEndpoints.domainFor using the URI, account and AzureEnvironment.
      properties.put("ADLGen2Domain", StringUtils.isNullOrEmpty(base) ? AzureEndpoints.domainFor(uri, account, azEnv) : base.endsWith("/") ? base : base + "/");
    } else {
      // All remaining types are parsed by ConnectionStrings.parseCloudString for the detected
      // type.
      properties = ConnectionStrings.parseCloudString(connectionType, uri);
    }
    if (properties.containsKey("remotepath")) {
      path += properties.get("remotepath");
    }
    if (properties.containsKey("remotefile")) {
      path += properties.get("remotefile");
    }
    // Only one leading character is removed, and both / and the platform separator count as a
    // leading slash.
    boolean hasSlash = path.startsWith("/") || path.startsWith(File.separator);
    if (connectionType != ProviderType.LOCAL_FILE && hasSlash) {
      path = path.substring(1);
    }
  }

  public String getAttr(String name) throws RSBException {
    return item.getAttr(name);
  }

  public String getAttrIndexed(String name, int index) throws RSBException {
    return item.getAttr(name, index);
  }

  /**
   * A null or empty attribute falls back to def, while getAttr returns the raw value.
   */
  public String getAttrOr(String name, String def) throws RSBException {
    return StringUtils.defaultIfEmpty(getAttr(name), def);
  }

  public String getAttrIndexedOr(String name, int index, String def) throws RSBException {
    return StringUtils.defaultIfEmpty(getAttrIndexed(name, index), def);
  }

  public int getAttrCount(String name) throws RSBException {
    return item.getAttrCount(name);
  }

  public int getIntAttr(String name, int def) throws RSBException {
    return StringUtils.toInt(item.getAttr(name), def);
  }

  /**
   * Reads the table built by configure, not the item attributes or the connection settings.
   */
  public String getProperty(String name) {
    return properties.get(name);
  }

  public String getPropertyOr(String name, String def) {
    return StringUtils.defaultIfEmpty(properties.get(name), def);
  }

  /**
   * Reads from the ConnectionProperties in the context rather than from the item.
   */
  public String getSetting(String name) {
    return connection.get(name);
  }

  /**
   * Returns a new list of the property keys in Hashtable enumeration order, which follows no set
   * sort.
   */
  public ArrayList<String> propertyNames() {
    Enumeration names = properties.keys();
    ArrayList<String> res = new ArrayList<String>();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      res.add(name);
    }
    return res;
  }

  public String getUri() {
    return uri;
  }

  public String getCharset() {
    return charset;
  }

  public boolean isOverrideCharset() {
    return overrideCharset;
  }

  public ProviderType getConnectionType() {
    return connectionType;
  }

  public String getPath() {
    return path;
  }

  public void setStream(DataStream stream) {
    this.stream = stream;
  }

  public DataStream getStream() {
    return stream;
  }

  public void setHandler(CharSink handler) {
    this.handler = handler;
  }

  public CharSink getHandler() {
    return handler;
  }

  public void setAltStream(ByteSink altStream) {
    this.altStream = altStream;
  }

  public ByteSink getAltStream() {
    return altStream;
  }

  public RSBContext getContext() {
    return context;
  }

  public RSBCancellation getCancellation() {
    return cancellation;
  }

  public RSBItem getItem() {
    return item;
  }

  public MetaLogger getConnectionInfo() {
    return connectionInfo;
  }

  /**
   * True for a property named in the comma-separated HideProperties list, in any case and with
   * spaces ignored, so that it is left out of the connection log.
   */
  public boolean isHidden(String name) throws RSBException {
    // With no HideProperties, the split yields one empty entry, which matches only a name that is
    // empty or all spaces.
    String[] hidden = StringUtils.defaultIfEmpty(item.getAttr("HideProperties"), "").split(",");
    for (String h : hidden) {
      if (h.replace(" ", "").equalsIgnoreCase(name.replace(" ", ""))) {
        return true;
      }
    }
    return false;
  }
}
