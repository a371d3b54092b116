package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Signs in to SharePoint with the user and password of the item (SharePoint Online, or ADFS on
 * premises) through the sign-in operation, BasicAuthOperation, found by name when it runs; keeps
 * the session cookie it gives and the cookie's expiry (minutes since the epoch).
 */
public class AuthCookieSession {
  public String cookies;
  public String expires;

  public void initialize(RSBContext context, RSBItem item) throws RSBException {
    RSBOperation login = (RSBOperation) ClassInstantiator.create(SessionContextWrapper.of(context).getConnection().findOperation("NorriTix.BasicAuthOperation"));
    RSBContext session = new SessionContextWrapper(SessionContextWrapper.of(context).getConnection());
    session.call(login, item, null);
    cookies = session.getOutputItem().getAttr("cookie");
    expires = session.getOutputItem().getAttr("expires");
  }
}
