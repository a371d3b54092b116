package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The OAuth request of a data source that no cloud store claims: the token request of
 * GetOAuthAccessToken and RefreshOAuthAccessToken, with the connection's OAuth settings
 * (OAuthAccessTokenURL, OAuthClientId, ...) through OAuthOperation2.
 */
public class GenericRequest implements RSBOperation {
  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    RSBItem item = context.createItem();
    StringUtils.copyAttributes(context.getInputItem(), item, false);
    if ("REFRESH".equals(item.getAttr("grant_type"))) {
      item.setAttr("GrantType", "REFRESH");
    }
    new OAuthOperation2().getAccessToken(context, item);
  }
}
