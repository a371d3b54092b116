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
   * The item's token, else its OAuthAccessToken, else the connection's.
   */
  private static void applyToken(RSBItem item, ConnectionProperties connection) throws RSBException {
    if (StringUtils.isNullOrEmpty(item.getAttr("token"))) {
      item.setAttr("token", StringUtils.defaultIfEmpty(item.getAttr("OAuthAccessToken"), connection.get("OAuthAccessToken")));
    }
  }
}
