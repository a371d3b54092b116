package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The settings a store's requests read from the item, taken from the connection where the item
 * lacks them, before the URI is resolved: the drive services and ADLS Gen1 sign their requests with the item's "token", the OAuth access
 * token.
 */
public class ProviderSettings {

  public static void applyBox(RSBItem item, ConnectionProperties connection) throws RSBException {
    applyToken(item, connection);
  }

  /**
   * IncludeDropboxTeamResources becomes the item's IncludeTeamResources (default false).
   */
  public static void applyDropbox(RSBItem item, ConnectionProperties connection) throws RSBException {
    applyToken(item, connection);
    item.setAttr("IncludeTeamResources", StringUtils.defaultIfEmpty(connection.get("IncludeDropboxTeamResources"), "false"));
  }

  /**
   * TeamDriveSupport is false unless the connection sets it.
   */
  public static void applyGoogleDrive(RSBItem item, ConnectionProperties connection) throws RSBException {
    applyToken(item, connection);
    item.setAttr("TeamDriveSupport", StringUtils.defaultIfEmpty(connection.get("TeamDriveSupport"), "false"));
  }

  /**
   * SharePoint's Graph drives (sprest): the token, while the Graph sign-in classes are out.
   */
  public static void applySharePoint(RSBItem item, ConnectionProperties connection) throws RSBException {
    applyToken(item, connection);
  }

  public static void applyOneDrive(RSBContext context, RSBItem item) throws RSBException {
    applyToken(item, (ConnectionProperties) context.getObject("connection"));
  }

  /**
   * ADLS Gen1: the account is the item's, else AzureStorageAccount, AzureAccount or Account; the
   * token is the item's, else OAuthAccessToken.
   */
  public static void applyAdl(RSBContext context, RSBItem item) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    item.setAttr("account", StringUtils.defaultIfEmpty(item.getAttr("account"), StringUtils.defaultIfEmpty(connection.get("AzureStorageAccount"),
        StringUtils.defaultIfEmpty(connection.get("AzureAccount"), connection.get("Account")))));
    if (StringUtils.isNullOrEmpty(item.getAttr("token")) && !StringUtils.isNullOrEmpty(connection.get("OAuthAccessToken"))) {
      item.setAttr("token", connection.get("OAuthAccessToken"));
    }
  }

  /**
   * ADLS Gen2: the account as for Gen1 (when the URI names none), AccessKey from AzureAccessKey and
   * AzureSharedAccessSignature from the connection where the item lacks them, and the token.
   */
  public static void applyAbfs(RSBItem item, ConnectionProperties connection) throws RSBException {
    item.setAttr("account", StringUtils.defaultIfEmpty(item.getAttr("account"), StringUtils.defaultIfEmpty(connection.get("AzureStorageAccount"),
        StringUtils.defaultIfEmpty(connection.get("AzureAccount"), connection.get("Account")))));
    item.setAttr("AccessKey", StringUtils.defaultIfEmpty(item.getAttr("AccessKey"), connection.get("AzureAccessKey")));
    item.setAttr("AzureSharedAccessSignature", StringUtils.defaultIfEmpty(item.getAttr("AzureSharedAccessSignature"), connection.get("AzureSharedAccessSignature")));
    applyToken(item, connection);
  }

  /**
   * Google Cloud Storage: the token, and ProjectId from the connection where the item lacks it.
   */
  public static void applyGoogleCloudStorage(RSBContext context, RSBItem item) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    applyToken(item, connection);
    item.setAttr("ProjectId", StringUtils.defaultIfEmpty(item.getAttr("ProjectId"), connection.get("ProjectId")));
  }

  /**
   * The item's token, else its OAuthAccessToken, else the connection's.
   */
  private static void applyToken(RSBItem item, ConnectionProperties connection) throws RSBException {
    if (StringUtils.isNullOrEmpty(item.getAttr("token"))) {
      item.setAttr("token", StringUtils.defaultIfEmpty(item.getAttr("OAuthAccessToken"), connection.get("OAuthAccessToken")));
    }
  }

  /**
   * An Amazon S3 item: the connection's AmazonS3Region when the item names none, the AWS keys,
   * and the region as its AWS code.
   */
  public static void applyAmazonS3Region(RSBContext rsbcontext, RSBItem item, ConnectionProperties connection)
    throws RSBException
  {
    // The connection value is written to Region only when the item has no AmazonS3Region of its
    // own.
    if ((StringUtils.isNullOrEmpty(item.getAttr("AmazonS3Region"))) && (!StringUtils.isNullOrEmpty(connection.get("AmazonS3Region"))))
      item.setAttr("Region", connection.get("AmazonS3Region"));
    applyAwsKeys(rsbcontext, item, connection);
    // Normalization runs after the credentials are applied, so it covers whatever Region is
    // set by then.
    if (!StringUtils.isNullOrEmpty(item.getAttr("Region")))
      item.setAttr("Region", AwsSignatureUtils.normalizeRegion(item.getAttr("Region")));
  }

  /**
   * Oracle and Wasabi have built-in regions that replace the item's Region unless the connection
   * names one. Other providers change Region only when the connection sets it.
   */
  public static void applyRegionDefaults(RSBContext rsbcontext, RSBItem item, ConnectionProperties connection, ProviderType providerType)
    throws RSBException
  {
    applyAwsKeys(rsbcontext, item, connection);
    String s = null;

    if (providerType == ProviderType.ORACLE_CLOUD_STORAGE) {
      s = "us-ashburn-1";

      // The Oracle namespace is copied only for Oracle, and only when the item lacks one.
      if ((StringUtils.isNullOrEmpty(item.getAttr("OracleNamespace"))) && (!StringUtils.isNullOrEmpty(connection.get("OracleNamespace"))))
        item.setAttr("OracleNamespace", connection.get("OracleNamespace"));
    }
    else if (providerType == ProviderType.WASABI) {
      s = "us-east-1";
    }

    if (s != null)
      item.setAttr("Region", StringUtils.defaultIfEmpty(connection.get("Region"), s));
    else if (!StringUtils.isNullOrEmpty(connection.get("Region"))) {
      item.setAttr("Region", connection.get("Region"));
    }

    // UseVirtualHosting defaults to "true" only when the item has none.
    if (StringUtils.isNullOrEmpty(item.getAttr("UseVirtualHosting")))
      item.setAttr("UseVirtualHosting", StringUtils.defaultIfEmpty(connection.get("UseVirtualHosting"), "true"));
  }

  /**
   * The keys an S3 request is signed with, as AwsCredentials.applyCredentialsFile takes them (the
   * AWS-prefixed settings, else a credentials file's profile, else the unprefixed ones; EC2 roles;
   * a session token). With an MFA device and code or a role ARN (AwsCredentials.usesRoleAuth) the
   * temporary credentials of GetSessionToken or AssumeRole are fetched, in a context of their own,
   * when the connection holds none yet, and signed with.
   */
  private static void applyAwsKeys(RSBContext context, RSBItem item, ConnectionProperties connection) throws RSBException {
    AwsCredentials.applyCredentialsFile(item, connection);
    if (AwsCredentials.usesRoleAuth(connection) && StringUtils.isNullOrEmpty(connection.get(AwsCredentials.SESSION_TOKEN_NAME))) {
      RSBContext own = new SessionContextWrapper(SessionContextWrapper.of(context).getConnection());
      AwsCredentials.fetchRoleCredentials(own, connection, ItemFactory.create(item));
      AwsCredentials.applyCredentialsFile(item, connection);
    }
  }
}
