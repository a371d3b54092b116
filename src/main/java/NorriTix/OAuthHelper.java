package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The OAuth settings of a Box sign-in: the connection's (ItemHelper.applyOAuthSettings), and Box's
 * authorization and token endpoints where the item and the connection name none.
 */
public class OAuthHelper {
  public static final String AUTHORIZATION_URL = "https://account.box.com/api/oauth2/authorize";
  public static final String TOKEN_URL = "https://api.box.com/oauth2/token";

  private OAuthHelper() {
  }

  public static void applyOAuth(RSBContext context, RSBItem item) throws RSBException {
    applyOAuth((ConnectionProperties) context.getObject("connection"), item);
  }

  public static void applyOAuth(ConnectionProperties connection, RSBItem item) throws RSBException {
    ItemHelper.applyEndpoints(connection, item, AUTHORIZATION_URL, TOKEN_URL);
  }
}
