package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The settings of an Azure AD sign-in of a store: the connection's OAuth settings and its Azure
 * ones (AuthScheme, AzureTenant, AzureEnvironment, OAuthGrantType), each where the item has none.
 */
public class AzureAuthSettings {
  private static final String[] SETTINGS = { "AuthScheme", OAuthFlow.TENANT, AzureEndpoints.ENVIRONMENT_KEY, "OAuthGrantType" };

  /**
   * The context, when given, is the request's; the connection's settings are applied either way.
   */
  public void apply(RSBContext context, ConnectionProperties connection, RSBItem item) throws RSBException {
    ItemHelper.applyOAuthSettings(connection, item, null, null, ItemHelper.DEFAULT_SCOPE);
    for (String name : SETTINGS) {
      if (StringUtils.isNullOrEmpty(item.getAttr(name)) && !StringUtils.isNullOrEmpty(connection.get(name))) {
        item.setAttr(name, connection.get(name));
      }
    }
  }
}
