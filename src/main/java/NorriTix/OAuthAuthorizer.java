package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * The generic OAuth flow of the oauth operations: with an access token URL, the grant the params
 * name (the CODE grant's code from the verifier, or through the browser in APP mode) and the
 * tokens as outputs (OAuthAccessToken, OAuthRefreshToken, OAuthAccessTokenSecret, ExpiresIn),
 * unless the caller writes them itself; without one, the URL the user opens to authorize, as URL
 * (and OAuth 1.0's request token, as AuthToken and AuthKey).
 */
public class OAuthAuthorizer {
  private OAuthAuthorizer() {
  }

  /**
   * The flow in APP mode.
   */
  public static void authorize(ConnectionParams params, RSBContext context, boolean tokensOnly) throws RSBException {
    authorize(params, context, tokensOnly, 1);
  }

  /**
   * The flow in APP mode (1) or WEB mode (0); with tokensOnly the tokens stay in the params for
   * the caller to write. An answer without an access token fails.
   */
  public static void authorize(ConnectionParams params, RSBContext context, boolean tokensOnly, int mode) throws RSBException {
    if (StringUtils.isNullOrEmpty(params.getAccessTokenUrl())) {
      context.setOutput("URL", OAuthClient.buildUrl(params, context, true));
      context.pushItem();
      return;
    }
    OAuthClient.fetchTokens(params, context, true, mode);
    if (!tokensOnly) {
      new OAuthTokenOperation().writeTokens(context, params);
    }
  }
}
