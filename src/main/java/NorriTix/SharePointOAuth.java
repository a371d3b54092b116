package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * The SharePoint add-in sign-in (Azure ACS): the site's realm, which its client.svc names in the
 * WWW-Authenticate challenge it answers a bare Bearer request with, the token endpoint of the
 * realm, and the SharePoint principal the token is for (RESOURCE/host@realm).
 */
public class SharePointOAuth {
  public static final String TOKEN_URL = "https://accounts.accesscontrol.windows.net/{0}/tokens/OAuth/2";
  public static final String RESOURCE = "00000003-0000-0ff1-ce00-000000000000";

  private SharePointOAuth() {
  }

  /**
   * The exchange's parameters, read from the operation's inputs.
   */
  public static ConnectionParams createParams(RSBContext context) throws RSBException {
    return ConnectionParams.fromContext(context);
  }

  /**
   * The host of the site's URL, or "" when it names none.
   */
  public static String getHostName(String siteUrl) {
    try {
      return StringUtils.defaultIfEmpty(new java.net.URI(siteUrl).getHost(), "");
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * The realm the site's challenge names, or "" when it names none.
   */
  public static String getRealm(RSBContext context, String siteUrl) throws RSBException {
    ConnectionItem request = new ConnectionItem(context.createItem());
    request.setUrl(siteUrl + (siteUrl.endsWith("/") ? "" : "/") + "_vti_bin/client.svc");
    request.setAuthorization("Bearer");
    HttpSession session = new HttpSession(request);
    try {
      new HttpExecutor().execute(session, "GET");
    } catch (RSBException ex) {
      // the challenge comes with a 401
    }
    java.util.regex.Matcher realm = java.util.regex.Pattern.compile("realm=\"([^\"]*)\"")
        .matcher(StringUtils.defaultIfEmpty(session.getResponseHeaders().get("www-authenticate"), ""));
    return realm.find() ? realm.group(1) : "";
  }

  /**
   * The tokens the exchange got, as OAuthAccessToken, OAuthRefreshToken and ExpiresIn.
   */
  public static void writeOutput(RSBContext context, ConnectionParams params) throws RSBException {
    new OAuthTokenOperation().writeTokens(context, params);
  }
}
