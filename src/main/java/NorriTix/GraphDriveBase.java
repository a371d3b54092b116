/*
 * Prepares request items for Microsoft Graph drive access. applyDefaults fills unset URL, version,
 * OAuth endpoint and format attributes for the chosen Azure environment. loadDriveSettings reads
 * drive options from the connection properties, and buildItem picks the OAuth scope. applyDefaults
 * also writes the static driveBaseUrl, so the most recent call sets it for every instance.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class GraphDriveBase
  extends BaseAuthProvider
{
  /**
   * Shared by all instances and overwritten on each applyDefaults call with the environment's
   * Graph endpoint plus the v1.0 path.
   */
  public static String driveBaseUrl;
  protected static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.fffZ";
  protected static final String DIRECTORY_DEPTH_KEY = "DirectoryRetrievalDepth";
  protected static final String SUPPORTS_SELECT_KEY = "other:supportsSelect";
  protected static final String ACCESS_TOKEN_KEY = "OAuthAccessToken";
  private static final String GRAPH_BASE_URL = "https://graph.microsoft.com/";
  private static final String CLIENT_ID = "w4ser4Iv0so8ij2rLG8UnhkIgTMLpwK0g3la2xtykUlMVhzsCuYzjuUIlkkOi3eh";
  private static final String CLIENT_SECRET = "6XlZf9Zf1ZOUy12HzlLMU/RZkMnMWN+D1mFHM01ZiE7vXZcZaK7H7awyo7pPyxmD";
  private static final String DRIVE_ID_KEY = "DriveId";
  private static final String LIST_GROUP_DRIVES_KEY = "ListGroupDrives";
  /**
   * Selects the scope branch in buildItem; only "AdminAuthURL" gives a scope without
   * offline_access.
   */
  private String authUrlName = "AuthURL";
  private String driveId;
  private boolean listGroupDrives;
  
  protected RSBItem item = null;
  
  protected RSBContext context = null;
  
  public GraphDriveBase() {}
  
  public GraphDriveBase(String authUrlName)
  {
    this.authUrlName = authUrlName;
  }
  
  protected static void applyDefaults(RSBItem item, ConnectionProperties connectionProperties)
    throws RSBException
  {
    String azureEnvironmentKey = connectionProperties.get("AzureEnvironment");
    // An unset AzureEnvironment falls back to GLOBAL.
    String azureEnvironmentName = StringUtils.defaultIfEmpty(azureEnvironmentKey, "GLOBAL");
    String graphEndpoint = AzureEndpoints.graphBaseUrl(azureEnvironmentName);
    driveBaseUrl = graphEndpoint + "v1.0/";

    // Each of these attributes is set only when empty, so values already on the item take
    // precedence over the defaults.
    if (StringUtils.isEmpty(item.getAttr("url"))) {
      item.setAttr("url", graphEndpoint + "v1.0/");
    }
    if (StringUtils.isEmpty(item.getAttr("version"))) {
      item.setAttr("version", "2.0");
    }
    
    if (StringUtils.isEmpty(item.getAttr("OAuthAuthorizationUrl"))) {
      item.setAttr("OAuthAuthorizationUrl", AzureEndpoints.authorizeUrl(azureEnvironmentName, "common", 1));
    }
    if (StringUtils.isEmpty(item.getAttr("OAuthAccessTokenUrl"))) {
      item.setAttr("OAuthAccessTokenUrl", AzureEndpoints.tokenUrl(azureEnvironmentName, "common", 1));
    }
    
    if (StringUtils.isEmpty(item.getAttr("format"))) {
      item.setAttr("format", "JSON");
    }

    // Credentials are always cleared and the retry settings always written, whatever the item held
    // before.
    item.clearAttrs("user");
    item.clearAttrs("password");

    item.setAttr("retryHeaderTimeToWaitName", "Retry-After");
    item.setAttr("retryHeaderTimeUnit", "second");
  }
  
  protected void loadDriveSettings(ConnectionProperties connectionProperties)
    throws RSBException
  {
    // A missing DriveId becomes an empty string, and a missing ListGroupDrives becomes false.
    driveId = StringUtils.defaultIfEmpty(connectionProperties.get("DriveId"), "");
    listGroupDrives = StringUtils.toBoolean(connectionProperties.get("ListGroupDrives"), false);
  }
  
  public RSBItem buildItem(RSBContext context)
    throws RSBException
  {
    RSBItem retval = super.buildItem(context);
    // The context must hold a ConnectionProperties under "connection", or the cast fails.
    ConnectionProperties connection = (ConnectionProperties)context.getObject("connection");
    String grantType = connection.get("oauthgranttype");
    retval.setAttr("useCDataCallback", "true");
    retval.setAttr("oauthendpointversion", "2.0");

    // Client-credential grants and azureServicePrincipal auth always get the Graph default scope,
    // replacing any scope input. Otherwise a scope is set only when the input has none: admin URLs
    // get file read-write access alone, and others also request offline_access. When a scope input
    // is present, the item keeps what super.buildItem produced.
    if (((!StringUtils.isEmpty(grantType)) && (StringUtils.equalsIgnoreCase(grantType, "CLIENT"))) || (StringUtils.equalsIgnoreCase(connection.get("authscheme"), "azureServicePrincipal")))
    {
      retval.setAttr("scope", "https://graph.microsoft.com/.default");
    }
    else if ((StringUtils.isEmpty(context.getInput("scope"))) && (StringUtils.equalsIgnoreCase(authUrlName, "AdminAuthURL")))
    {
      retval.setAttr("scope", "https://graph.microsoft.com/files.readwrite.all");
    }
    else if (StringUtils.isEmpty(context.getInput("scope")))
    {
      retval.setAttr("scope", "offline_access" + " https://graph.microsoft.com/" + "files.readwrite.all");
    }
    
    return retval;
  }
  
  public String getClientId()
  {
    return "w4ser4Iv0so8ij2rLG8UnhkIgTMLpwK0g3la2xtykUlMVhzsCuYzjuUIlkkOi3eh";
  }
  
  public String getClientSecret()
  {
    return "6XlZf9Zf1ZOUy12HzlLMU/RZkMnMWN+D1mFHM01ZiE7vXZcZaK7H7awyo7pPyxmD";
  }
  
  public String getBaseUrl()
  {
    return "https://graph.microsoft.com/";
  }
  
  protected String getDriveId()
  {
    return driveId;
  }
  
  protected boolean isListGroupDrives()
  {
    return listGroupDrives;
  }
}
