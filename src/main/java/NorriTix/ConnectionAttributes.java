/*
 * Static helpers that fill an RSBItem's attributes from ConnectionProperties, or from the
 * ConnectionProperties stored on an RSBContext under "connection", and helpers that run rssbus
 * operations through rsbcontext.call. Many apply methods fill an attribute only when the item
 * leaves it empty, so item values win over connection settings. Some overwrite unconditionally,
 * such as AzureEnvironment or OAuthVersion 2.0. Each run method builds a new operation object per
 * call and keeps no state between calls.
 */
package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class ConnectionAttributes
{
  public static final String AMAZON_S3_REGION_KEY = "AmazonS3Region";

  /**
   * The version comes from the item's OAuthVersion when that is set. Otherwise, when the item's
   * version is empty or disabled in any case, the connection's OAuthVersion is used unless it too
   * is empty or disabled, so an item version of disabled with a connection OAuthVersion of 2.0
   * ends as 2.0. The token, token secret, client id, client secret and browser command then take
   * connection values only where the item has none.
   */
  public static void applyOAuthAttributes(RSBItem item, ConnectionProperties connection)
    throws RSBException
  {
    if (!StringUtils.isEmpty(item.getAttr("OAuthVersion")))
    {
      item.setAttr("version", item.getAttr("OAuthVersion"));
    }
    else if ((StringUtils.isEmpty(item.getAttr("version"))) || (item.getAttr("version").toLowerCase().equals("disabled")))
    {
      if ((!StringUtils.isEmpty(connection.get("OAuthVersion"))) && (!connection.get("OAuthVersion").toLowerCase().equals("disabled")))
        item.setAttr("version", connection.get("OAuthVersion"));
    }
    if ((StringUtils.isEmpty(item.getAttr("token"))) && (!StringUtils.isEmpty(connection.get("OAuthAccessToken"))))
      item.setAttr("token", connection.get("OAuthAccessToken"));
    if ((StringUtils.isEmpty(item.getAttr("token_secret"))) && (!StringUtils.isEmpty(connection.get("OAuthAccessTokenSecret"))))
      item.setAttr("token_secret", connection.get("OAuthAccessTokenSecret"));
    if ((StringUtils.isEmpty(item.getAttr("client_id"))) && (!StringUtils.isEmpty(connection.get("OAuthClientId"))))
      item.setAttr("client_id", connection.get("OAuthClientId"));
    if ((StringUtils.isEmpty(item.getAttr("client_secret"))) && (!StringUtils.isEmpty(connection.get("OAuthClientSecret"))))
      item.setAttr("client_secret", connection.get("OAuthClientSecret"));
    if ((StringUtils.isEmpty(item.getAttr("launch_browser_cmd"))) && (!StringUtils.isEmpty(connection.get("OAuthLaunchBrowserCmd"))))
      item.setAttr("launch_browser_cmd", connection.get("OAuthLaunchBrowserCmd"));
  }

  /**
   * An AmazonS3Region already on the item stops the connection's AmazonS3Region from being copied
   * into Region. After the credentials file is applied, any non-empty Region, wherever it came
   * from, is passed through normalizeRegion.
   */
  public static void applyAmazonS3Region(RSBContext rsbcontext, RSBItem item, ConnectionProperties connection)
    throws RSBException
  {
    if ((StringUtils.isEmpty(item.getAttr("AmazonS3Region"))) && (!StringUtils.isEmpty(connection.get("AmazonS3Region"))))
      item.setAttr("Region", connection.get("AmazonS3Region"));
    AwsCredentials.applyCredentialsFile(item, connection);
    if (!StringUtils.isEmpty(item.getAttr("Region")))
      item.setAttr("Region", AwsSignatureUtils.normalizeRegion(item.getAttr("Region")));
  }

  /**
   * ORACLE_CLOUD_STORAGE and WASABI each get a fixed default region, and for them Region is always
   * overwritten with the connection's Region or that default. Other provider types copy the
   * connection's Region only when it is non-empty and otherwise leave the item's value.
   * OracleNamespace is copied only for ORACLE_CLOUD_STORAGE and only into an empty attribute.
   */
  public static void applyRegionDefaults(RSBContext rsbcontext, RSBItem item, ConnectionProperties connection, ProviderType providerType)
    throws RSBException
  {
    AwsCredentials.applyCredentialsFile(item, connection);
    String s = null;

    if (providerType == ProviderType.ORACLE_CLOUD_STORAGE) {
      s = "us-ashburn-1";

      if ((StringUtils.isEmpty(item.getAttr("OracleNamespace"))) && (!StringUtils.isEmpty(connection.get("OracleNamespace"))))
        item.setAttr("OracleNamespace", connection.get("OracleNamespace"));
    }
    else if (providerType == ProviderType.WASABI) {
      s = "us-east-1";
    }

    if (s != null)
      item.setAttr("Region", StringUtils.defaultIfEmpty(connection.get("Region"), s));
    else if (!StringUtils.isEmpty(connection.get("Region"))) {
      item.setAttr("Region", connection.get("Region"));
    }

    // UseVirtualHosting is filled only when empty, from the connection or else true.
    if (StringUtils.isEmpty(item.getAttr("UseVirtualHosting")))
      item.setAttr("UseVirtualHosting", StringUtils.defaultIfEmpty(connection.get("UseVirtualHosting"), "true"));
  }

  public static void applyOAuthConnection(RSBItem item, ConnectionProperties connection)
    throws RSBException
  {
    OAuthHelper.applyOAuth(connection, item); }

  public static void applyOAuthContext(RSBContext rsbcontext, RSBItem item) throws RSBException {
    OAuthHelper.applyOAuth(rsbcontext, item);
  }

  /**
   * Token and refresh both hand a new OAuthTokenOperation and the item to rsbcontext.call without
   * a callback.
   */
  public static void runTokenOperation(RSBContext rsbcontext, RSBItem item)
    throws RSBException
  {
    rsbcontext.call(new OAuthTokenOperation(), item);
  }

  public static void runAuthorizationOperation(RSBContext rsbcontext, RSBItem item) throws RSBException {
    rsbcontext.call(new AuthorizationUrlOperation(), item);
  }

  public static void runRefreshOperation(RSBContext rsbcontext, RSBItem item) throws RSBException {
    rsbcontext.call(new OAuthTokenOperation(), item);
  }

  /**
   * Both connection setups delegate to ConnectionItemSetup, this one with explicit properties and
   * the next one with the context.
   */
  public static void applyConnectionItem(RSBItem item, ConnectionProperties connection)
    throws RSBException
  {
    ConnectionItemSetup.applyConnectionAttributes(connection, item);
  }
  public static void setupConnectionFromContext(RSBContext rsbcontext, RSBItem item) throws RSBException {
    ConnectionItemSetup.setupFromContext(rsbcontext, item);
  }

  public static void runListOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback)
    throws RSBException
  {
    rsbcontext.call(new AuthorizationUrlOperation(), item, callback);
  }

  public static void runTransferOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new GoogleOAuthOperation(), item, callback);
  }

  /**
   * Applies DropboxSettings with no context, then sets IncludeTeamResources from the connection,
   * defaulting to false and overwriting any value already on the item.
   */
  public static void applyDropboxTeamResources(RSBItem item, ConnectionProperties connection) throws RSBException {
    new DropboxSettings().apply(null, connection, item);
    item.setAttr("IncludeTeamResources", StringUtils.defaultIfEmpty(connection.get("IncludeDropboxTeamResources"), "false"));
  }

  public static void applyDropboxTeamContext(RSBContext rsbcontext, RSBItem item) throws RSBException {
    // Reads the connection from the context object "connection", which must be a
    // ConnectionProperties or the cast throws.
    new DropboxSettings().apply(rsbcontext, (ConnectionProperties)rsbcontext.getObject("connection"), item);
  }

  public static void runDropboxListOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new AuthorizationUrlOperation(), item, callback);
  }

  public static void runDropboxTransferOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback)
    throws RSBException
  {
    rsbcontext.call(new OAuthTokenOperation(), item, callback);
  }

  public static void runDropboxTokenOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback)
    throws RSBException
  {
    rsbcontext.call(new OAuthTokenOperation(), item, callback);
  }

  /**
   * Account is the first non-empty value among the item's account and the connection's
   * AzureStorageAccount, AzureAccount and Account. Access key and shared access signature are set
   * only when empty on the item, each preferring the Azure-prefixed connection property over the
   * plain name. AzureEnvironment is always overwritten, defaulting to GLOBAL.
   */
  private static void applyAzureAccount(RSBItem item, ConnectionProperties connection) throws RSBException {
    item.setAttr("account", StringUtils.defaultIfEmpty(item.getAttr("account"), StringUtils.defaultIfEmpty(connection.get("AzureStorageAccount"), StringUtils.defaultIfEmpty(connection.get("AzureAccount"), connection.get("Account")))));

    if (StringUtils.isEmpty(item.getAttr("accesskey")))
      if (!StringUtils.isEmpty(connection.get("AzureAccessKey")))
        item.setAttr("accesskey", connection.get("AzureAccessKey"));
      else if (!StringUtils.isEmpty(connection.get("accesskey")))
        item.setAttr("accesskey", connection.get("accesskey"));
    if (StringUtils.isEmpty(item.getAttr("AzureSharedAccessSignature")))
      if (!StringUtils.isEmpty(connection.get("AzureSharedAccessSignature")))
        item.setAttr("AzureSharedAccessSignature", connection.get("AzureSharedAccessSignature"));
      else if (!StringUtils.isEmpty(connection.get("SharedAccessSignature")))
        item.setAttr("AzureSharedAccessSignature", connection.get("SharedAccessSignature"));
    item.setAttr("AzureEnvironment", StringUtils.defaultIfEmpty(connection.get("AzureEnvironment"), "GLOBAL"));
  }

  /**
   * Sets StorageSourceMode, fills the account fields and applies AzureAuthSettings from the
   * context's connection, then forces OAuthVersion 2.0. GrantType takes grant_type, else
   * oauthgranttype, and is set even when both are empty.
   */
  public static void applyAzureStorageContext(RSBContext rsbcontext, RSBItem item) throws RSBException {
    item.setAttr("StorageSourceMode", "true");
    applyAzureAccount(item, (ConnectionProperties)rsbcontext.getObject("connection"));
    new AzureAuthSettings().apply(null, (ConnectionProperties)rsbcontext.getObject("connection"), item);
    item.setAttr("OAuthVersion", "2.0");
    item.setAttr("GrantType", StringUtils.defaultIfEmpty(item.getAttr("grant_type"), item.getAttr("oauthgranttype")));
  }

  public static void runAuthUrlOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new AuthUrlOperation(), item, callback);
  }

  public static void runAzureTokenOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new AuthUrlOperation(), item, callback);
  }

  /**
   * Extends applyAzureAccount with generation and filesystem. Each is filled only when empty and
   * prefers AzureDataLakeStoreGeneration or AzureFileSystem over the plain names, and OAuth 2.0 is
   * then forced with the same GrantType choice.
   */
  public static void applyAzureDataLakeStore(RSBItem item, ConnectionProperties connection) throws RSBException {
    applyAzureAccount(item, connection);

    if (StringUtils.isEmpty(item.getAttr("generation")))
      if (!StringUtils.isEmpty(connection.get("AzureDataLakeStoreGeneration")))
        item.setAttr("generation", connection.get("AzureDataLakeStoreGeneration"));
      else if (!StringUtils.isEmpty(connection.get("generation")))
        item.setAttr("generation", connection.get("generation"));
    if (StringUtils.isEmpty(item.getAttr("filesystem")))
      if (!StringUtils.isEmpty(connection.get("AzureFileSystem")))
        item.setAttr("filesystem", connection.get("AzureFileSystem"));
      else if (!StringUtils.isEmpty(connection.get("filesystem")))
        item.setAttr("filesystem", connection.get("filesystem"));
    item.setAttr("OAuthVersion", "2.0");
    item.setAttr("GrantType", StringUtils.defaultIfEmpty(item.getAttr("grant_type"), item.getAttr("oauthgranttype")));
  }

  /**
   * Builds request attributes from the context through BaseAuthProvider and forces oauthversion
   * 2.0 before copying them onto item; applyOAuthProviderContext performs the same steps.
   */
  public static void applyOAuthProvider(RSBItem item, RSBContext rsbcontext) throws RSBException
  {
    RSBItem requestItem = new BaseAuthProvider().buildItem(rsbcontext);
    requestItem.setAttr("oauthversion", "2.0");
    // granttype (the GrantType input: names ignore case) takes grant_type when one is given,
    // before the built attributes are copied onto item.
    requestItem.setAttr("granttype", StringUtils.defaultIfEmpty(requestItem.getAttr("grant_type"), requestItem.getAttr("granttype")));
    StringUtils.copyAttributes(requestItem, item, false);
  }

  /**
   * Each call builds a new SharePointGraphSignIn, because the operations are its inner classes.
   */
  public static void runSharePointUrlOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException
  {
    rsbcontext.call(new SharePointGraphSignIn()
    .new GraphRequestTask(), item);
  }

  public static void runSharePointTokenOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new SharePointGraphSignIn()
    .new GraphRequestOperation(), item);
  }

  public static void applyOAuthProviderContext(RSBContext rsbcontext, RSBItem item) throws RSBException {
    RSBItem requestItem = new BaseAuthProvider().buildItem(rsbcontext);
    requestItem.setAttr("oauthversion", "2.0");
    requestItem.setAttr("granttype", StringUtils.defaultIfEmpty(requestItem.getAttr("grant_type"), requestItem.getAttr("granttype")));
    StringUtils.copyAttributes(requestItem, item, false);
  }

  public static void runResourceListOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new ResourceListOperation(), item, callback);
  }

  public static void runResourceTransferOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new ResourceListOperation(), item, callback);
  }

  public static void applyStorageSettings(RSBContext rsbcontext, RSBItem item) throws RSBException {
    ConnectionItemSetup.setupFromContext(rsbcontext, item);
  }
  /**
   * Forces OAuthVersion 2.0 on the item before the call, overwriting any value already set.
   */
  public static void runContextOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    item.setAttr("OAuthVersion", "2.0");
    rsbcontext.call(new ContextOperation(), item, callback);
  }

  /**
   * Unlike the apply methods, GrantType here keeps the item's own GrantType first and falls back
   * to grant_type.
   */
  public static void runOAuth2Operation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    item.setAttr("OAuthVersion", "2.0");
    item.setAttr("GrantType", StringUtils.defaultIfEmpty(item.getAttr("GrantType"), item.getAttr("grant_type")));
    rsbcontext.call(new OAuth2Operation(true), item, callback);
  }

  /**
   * Performs the steps of applyAzureDataLakeStore except the generation and filesystem ones.
   */
  public static void applyAzureOAuth(RSBItem item, ConnectionProperties connection) throws RSBException {
    applyAzureAccount(item, connection);
    item.setAttr("OAuthVersion", "2.0");
    item.setAttr("GrantType", StringUtils.defaultIfEmpty(item.getAttr("grant_type"), item.getAttr("oauthgranttype")));
  }

  public static void runFolderOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new FolderOperation(), item, callback);
  }

  public static void runItemCopyOperation(RSBContext rsbcontext, RSBItem item, RSBCallback callback) throws RSBException {
    rsbcontext.call(new ItemCopyOperation2(), item, callback);
  }
}
