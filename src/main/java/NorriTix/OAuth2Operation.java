package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * An OAuth 2.0 request of the connection's Azure AD sign-in (AzureAuthOperation for the
 * connection's URI); made for the authorization URL, it gives the URL the user opens whatever
 * operation the request names.
 */
public class OAuth2Operation extends AzureAuthOperation {
  private final boolean authorizationUrl;

  public OAuth2Operation(boolean authorizationUrl) {
    this.authorizationUrl = authorizationUrl;
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    RSBItem inputs = context.createItem();
    StringUtils.copyAttributes(context.getInputItem(), inputs, false);
    if (authorizationUrl) {
      inputs.setAttr("operation", "GetOAuthAuthorizationURL");
    }
    execute(context, new ItemWrapper(inputs));
  }
}
