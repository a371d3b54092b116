package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The OAuth request of a data source that no cloud store claims: the token request of
 * GetOAuthAccessToken and RefreshOAuthAccessToken, with the connection's OAuth settings
 * (OAuthAccessTokenURL, OAuthClientId, ...) through OAuthOperation2, and the URL of
 * GetOAuthAuthorizationURL (OAuthAuthorizationURL, OAuthClientId, CallbackURL, Scope) through
 * AuthorizationUrlOperation. The Azure AD schemes (AzureAD, AzureServicePrincipal, AzureMSI, and
 * OAuthJWT when AzureTenant names the tenant its certificate signs in to) sign in through
 * AzureAuthOperation for the connection's URI instead; OAuthJWT without a tenant is the JWT
 * bearer grant at OAuthAccessTokenURL.
 */
public class GenericRequest implements RSBOperation {
  static final String[] AZURE_SCHEMES = { "AzureAD", "AzureServicePrincipal", "AzureMSI", "OAuthJWT" };

  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    ConnectionProperties settings = (ConnectionProperties) context.getObject("connection");
    String scheme = settings.get("AuthScheme");
    if (StringUtils.containsIgnoreCase(AZURE_SCHEMES, scheme) && (!"OAuthJWT".equalsIgnoreCase(scheme) || !StringUtils.isNullOrEmpty(settings.get(OAuthFlow.TENANT)))) {
      new AzureAuthOperation().execute(context, new BaseAuthProvider());
      return;
    }
    RSBItem item = context.createItem();
    StringUtils.copyAttributes(context.getInputItem(), item, false);
    if (StringUtils.equalsIgnoreCase(item.getAttr("operation"), "GetOAuthAuthorizationURL")) {
      ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
      ItemHelper.applyOAuthSettings(connection, item, null, null, ItemHelper.DEFAULT_SCOPE);
      if (StringUtils.isNullOrEmpty(item.getAttr(OAuthOperation2.OAUTH_AUTHORIZATION_URL))) {
        item.setAttr(OAuthOperation2.OAUTH_AUTHORIZATION_URL, connection.get(OAuthOperation2.OAUTH_AUTHORIZATION_URL));
      }
      if (StringUtils.isNullOrEmpty(item.getAttr(OAuthParamNames.CLIENT_ID))) {
        throw OAuthMessages.formatException("GetOAuthAuthorizationURL", "The OAuthClientId must be specified.", new Object[0]);
      }
      context.call(new AuthorizationUrlOperation(), item);
      return;
    }
    if ("REFRESH".equals(item.getAttr("grant_type"))) {
      item.setAttr("GrantType", "REFRESH");
    }
    new OAuthOperation2().getAccessToken(context, item);
  }
}
