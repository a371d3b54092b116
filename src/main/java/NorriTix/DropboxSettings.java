package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The settings of a Dropbox sign-in: the connection's OAuth settings, and Dropbox's authorization
 * and token endpoints where the item and the connection name none.
 */
public class DropboxSettings {
  public static final String AUTHORIZATION_URL = "https://www.dropbox.com/oauth2/authorize";
  public static final String TOKEN_URL = "https://api.dropboxapi.com/oauth2/token";

  /**
   * The context, when given, is the request's; the connection's settings are applied either way.
   */
  public void apply(RSBContext context, ConnectionProperties connection, RSBItem item) throws RSBException {
    ItemHelper.applyEndpoints(connection, item, AUTHORIZATION_URL, TOKEN_URL);
  }
}
