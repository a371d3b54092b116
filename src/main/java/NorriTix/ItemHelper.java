package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Fills an OAuth request's item from the connection's OAuth settings.
 */
public class ItemHelper {
  /**
   * No scope unless the connection or the caller names one.
   */
  public static final String DEFAULT_SCOPE = "";

  /**
   * Sets client_id, client_secret, callback_url, scope, the user and password of the PASSWORD
   * grant, the refresh token, the OAuth version and OAuth 1.0's request token URL, the authorization URL and the browser command, the JWT issuer and subject and the JWT certificate (OAuthJWTCert,
   * its type, password and subject) from the connection, each only where
   * the item has none, and the HTTP settings the token request goes with (proxy, firewall, SSL,
   * Timeout).
   */
  public static void applyOAuthSettings(ConnectionProperties connection, RSBItem item, String issuer, String subject, String scope) throws RSBException {
    fill(item, OAuthParamNames.CLIENT_ID, connection.get("OAuthClientId"));
    fill(item, OAuthParamNames.CLIENT_SECRET, connection.get("OAuthClientSecret"));
    fill(item, OAuthParamNames.CALLBACK_URL, StringUtils.defaultIfEmpty(item.getAttr("CallbackURL"), connection.get("CallbackURL")));
    fill(item, OAuthParamNames.SCOPE, StringUtils.defaultIfEmpty(connection.get("Scope"), scope));
    fill(item, OAuthParamNames.USER, connection.get("User"));
    fill(item, OAuthParamNames.PASSWORD, connection.get("Password"));
    fill(item, OAuthParamNames.REFRESH_TOKEN, StringUtils.defaultIfEmpty(item.getAttr("OAuthRefreshToken"), connection.get("OAuthRefreshToken")));
    fill(item, OAuthParamNames.VERSION, connection.get("OAuthVersion"));
    fill(item, OAuthParamNames.REQUEST_TOKEN_URL, connection.get("OAuthRequestTokenURL"));
    fill(item, OAuthParamNames.LAUNCH_BROWSER_CMD, connection.get("OAuthLaunchBrowserCmd"));
    fill(item, OAuthOperation2.OAUTH_AUTHORIZATION_URL, connection.get("OAuthAuthorizationURL"));
    fill(item, OAuthParamNames.JWT_ISSUER, StringUtils.defaultIfEmpty(connection.get("OAuthJWTIssuer"), issuer));
    fill(item, OAuthParamNames.JWT_SUBJECT, StringUtils.defaultIfEmpty(connection.get("OAuthJWTSubject"), subject));
    fill(item, OAuthParamNames.JWT_CERT_STORE, connection.get("OAuthJWTCert"));
    fill(item, OAuthParamNames.JWT_CERT_STORE_TYPE, connection.get("OAuthJWTCertType"));
    fill(item, OAuthParamNames.JWT_CERT_STORE_PASSWORD, connection.get("OAuthJWTCertPassword"));
    fill(item, OAuthParamNames.JWT_CERT_SUBJECT, connection.get("OAuthJWTCertSubject"));
    for (String name : new String[] { "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword", "ProxyAuthScheme", "FirewallType", "FirewallServer",
        "FirewallPort", "FirewallUser", "FirewallPassword", "SSLServerCert", "SSLClientCert", "SSLClientCertType", "SSLClientCertPassword", "Timeout" }) {
      fill(item, name, connection.get(name));
    }
  }

  /**
   * The settings of a store's sign-in: the connection's (applyOAuthSettings), and the store's
   * authorization and token URLs where the item and the connection (OAuthAuthorizationURL,
   * OAuthAccessTokenURL) name none.
   */
  public static void applyEndpoints(ConnectionProperties connection, RSBItem item, String authorizationUrl, String tokenUrl) throws RSBException {
    applyOAuthSettings(connection, item, null, null, DEFAULT_SCOPE);
    fill(item, OAuthOperation2.OAUTH_AUTHORIZATION_URL, authorizationUrl);
    fill(item, OAuthOperation2.OAUTH_ACCESS_TOKEN_URL, StringUtils.defaultIfEmpty(connection.get("OAuthAccessTokenURL"), tokenUrl));
  }

  /**
   * The settings of a Google sign-in: the connection's OAuth settings (applyOAuthSettings), Google's
   * authorization URL where none is given, and with AuthScheme OAuthJWT the JWT grant of
   * GoogleOAuthOperation (OAuthJWTCert of OAuthJWTCertType; GOOGLEJSON and GOOGLEJSONBLOB name a
   * service account's JSON key). The app credentials the caller names are not read: the sign-in
   * takes the connection's OAuthClientId and OAuthClientSecret.
   */
  public static void applyAppSettings(ConnectionProperties connection, RSBItem item, String appId, String appSecret, String scope) throws RSBException {
    applyOAuthSettings(connection, item, null, null, StringUtils.defaultIfEmpty(scope, DEFAULT_SCOPE));
    fill(item, OAuthOperation2.OAUTH_AUTHORIZATION_URL, "https://accounts.google.com/o/oauth2/auth");
    String scheme = StringUtils.defaultIfEmpty(connection.get("AuthScheme"), "");
    item.setAttr("AuthScheme", scheme);
    if (scheme.equalsIgnoreCase("OAuthJWT")) {
      item.setAttr(OAuthParamNames.OAUTH_USE_JWT, "true");
      fill(item, OAuthParamNames.JWT_VALIDITY_TIME, "3600");
      String type = StringUtils.defaultIfEmpty(item.getAttr(OAuthParamNames.JWT_CERT_STORE_TYPE), "");
      if (type.toUpperCase().startsWith("GOOGLEJSON")) {
        item.setAttr("use_google_json_key", "true");
        item.setAttr(OAuthParamNames.JWT_CERT_STORE_TYPE, type.equalsIgnoreCase("GOOGLEJSONBLOB") ? "PEMKEY_BLOB" : "PEMKEY_FILE");
      }
    }
  }

  private static void fill(RSBItem item, String name, String value) throws RSBException {
    if (StringUtils.isNullOrEmpty(item.getAttr(name)) && !StringUtils.isNullOrEmpty(value)) {
      item.setAttr(name, value);
    }
  }

  /**
   * Gives a Google sign-in's request the names GoogleOAuthOperation reads: the Verifier as code,
   * the refresh token as refreshToken and the callback URL as redirect_uri.
   */
  public static void prepareInput(RSBItem item) throws RSBException {
    fill(item, "code", item.getAttr(OAuthParamNames.VERIFIER));
    fill(item, "refreshToken", item.getAttr(OAuthParamNames.REFRESH_TOKEN));
    fill(item, "redirect_uri", item.getAttr(OAuthParamNames.CALLBACK_URL));
  }

  /**
   * Gives a Google sign-in's answer the output names of GetOAuthAccessToken: authtoken as
   * OAuthAccessToken, refresh_token as OAuthRefreshToken, expires_in as ExpiresIn.
   */
  public static void prepareOutput(RSBItem item) throws RSBException {
    String[][] names = { { "authtoken", "OAuthAccessToken" }, { "refresh_token", "OAuthRefreshToken" }, { "expires_in", "ExpiresIn" } };
    for (String[] n : names) {
      if (item.getAttr(n[0]) != null) {
        item.setAttr(n[1], item.getAttr(n[0]));
        item.clearAttrs(n[0]);
      }
    }
  }
}
