package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * What gives a sign-in its token (an SSO provider's SAML response, for one).
 */
public interface AuthTokenProvider {
  String getToken(RSBContext context) throws RSBException;
}
