package NorriTix;

import java.net.URI;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * What AzureAuthOperation signs in with for a service: the item of the token request (the
 * operation's inputs with the connection's OAuth, Azure and HTTP settings), the resource the
 * token is for and the Microsoft sign-in endpoints of the connection's AzureEnvironment and
 * AzureTenant. This base serves the connection's own URI; a service overrides what differs.
 */
public class BaseAuthProvider {
  private static final String[] SETTINGS = { "AuthScheme", "OAuthAccessTokenUrl", "OAuthAuthorizationUrl", OAuthFlow.TENANT,
      AzureEndpoints.ENVIRONMENT_KEY, "OAuthGrantType" };
  private ConnectionProperties connection;

  /**
   * A copy of the operation's input item, with the connection's settings where the input has none.
   */
  public RSBItem buildItem(RSBContext context) throws RSBException {
    return buildItem(context, context.getInputItem());
  }

  /**
   * A copy of the item given (a copy of the operation's inputs the caller made), with the
   * connection's settings where it has none.
   */
  public RSBItem buildItem(RSBContext context, RSBItem input) throws RSBException {
    connection = (ConnectionProperties) context.getObject("connection");
    RSBItem item = ItemFactory.create(input);
    ItemHelper.applyOAuthSettings(connection, item, null, null, ItemHelper.DEFAULT_SCOPE);
    for (String name : SETTINGS) {
      if (StringUtils.isNullOrEmpty(item.getAttr(name)) && !StringUtils.isNullOrEmpty(connection.get(name))) {
        item.setAttr(name, connection.get(name));
      }
    }
    return item;
  }

  /**
   * The resource the token is for: the root of the connection's URI (scheme, host and port), as
   * the services' resources are the roots of their APIs; of azureblob://, Azure Storage's.
   */
  public String getResourceUrl() {
    try {
      if (connection.get("URI").regionMatches(true, 0, "azureblob:", 0, 10)) {
        return "https://storage.azure.com/";
      }
      URI uri = new URI(connection.get("URI").replaceFirst("(//[^/?#]*)[/?#].*", "$1"));
      return uri.getScheme() + "://" + uri.getRawAuthority() + "/";
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * The client of the SAML_1 and password grants when the connection names none: a service's
   * registered app; the connection's own URI has none.
   */
  public String getDefaultClientId() {
    return "";
  }

  /**
   * A service's own registered app, which a service may name; the sign-in reads neither: it
   * takes the connection's OAuthClientId and OAuthClientSecret.
   */
  public String getClientId() {
    return "";
  }

  public String getClientSecret() {
    return "";
  }

  public String getTokenUrl() {
    return AzureEndpoints.tokenUrl(environment(), tenant(), 1);
  }

  public String getAuthUrl() {
    return AzureEndpoints.authorizeUrl(environment(), tenant(), 1);
  }

  private String environment() {
    return AzureEndpoints.normalize(connection.get(AzureEndpoints.ENVIRONMENT_KEY));
  }

  private String tenant() {
    return StringUtils.defaultIfEmpty(connection.get(OAuthFlow.TENANT), "common");
  }
}
