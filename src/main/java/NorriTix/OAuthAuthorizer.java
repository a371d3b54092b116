package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * The generic OAuth flow of the oauth operations: with an access token URL, the grant the params
 * name (the CODE grant's code from the verifier, or through the browser in APP mode) and the
 * tokens as outputs (OAuthAccessToken, OAuthRefreshToken, OAuthAccessTokenSecret, ExpiresIn);
 * without one, the URL the user opens to authorize, as URL (and OAuth 1.0's request token, as
 * AuthToken and AuthKey).
 */
public class OAuthAuthorizer {
  private OAuthAuthorizer() {
  }

  /**
   * The flow in APP mode.
   */
  public static void authorize(ConnectionParams params, RSBContext context, boolean requireToken) throws RSBException {
    authorize(params, context, requireToken, 1);
  }

  /**
   * The flow in APP mode (1) or WEB mode (0); with requireToken, an answer without an access token
   * fails.
   */
  public static void authorize(ConnectionParams params, RSBContext context, boolean requireToken, int mode) throws RSBException {
    if (StringUtils.isNullOrEmpty(params.getAccessTokenUrl())) {
      context.setOutput("URL", OAuthClient.buildUrl(params, context, true));
      context.pushItem();
      return;
    }
    OAuthClient.fetchTokens(params, context, requireToken, mode);
    new OAuthTokenOperation().writeTokens(context, params);
  }
}
