package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The settings a store's requests read from the item, taken from the connection where the item
 * lacks them: the drive services sign their requests with the item's "token", the OAuth access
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
   * The item's token, else its OAuthAccessToken, else the connection's.
   */
  private static void applyToken(RSBItem item, ConnectionProperties connection) throws RSBException {
    if (StringUtils.isNullOrEmpty(item.getAttr("token"))) {
      item.setAttr("token", StringUtils.defaultIfEmpty(item.getAttr("OAuthAccessToken"), connection.get("OAuthAccessToken")));
    }
  }
}
