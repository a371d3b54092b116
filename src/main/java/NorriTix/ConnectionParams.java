package NorriTix;

import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The parameters of one OAuth exchange, read from an operation's input item: the URLs, client,
 * grant type, callback, code (verifier), refresh token, user and password, the extra parameters
 * (OAuthParam:name inputs) to send, and what the token endpoint answered.
 */
public class ConnectionParams {
  private final RSBItem item;
  private final Hashtable<String, String> extraParams = new Hashtable<String, String>();
  private final Hashtable<String, Object> responseParams = new Hashtable<String, Object>();
  private String accessToken = "";
  private String refreshToken = "";
  private long expiresIn;
  private String errorDetail = "";

  private ConnectionParams(RSBItem item) throws RSBException {
    this.item = item;
    for (Enumeration e = item.getKeyIndex().keys(); e.hasMoreElements();) {
      String name = String.valueOf(e.nextElement());
      if (name.toLowerCase().startsWith("oauthparam:") && !StringUtils.isNullOrEmpty(item.getAttr(name))) {
        extraParams.put(name.substring(11), item.getAttr(name));
      }
    }
  }

  public static ConnectionParams fromContext(RSBContext context) throws RSBException {
    return new ConnectionParams(context.getInputItem());
  }

  /**
   * The parameters of an item made by the driver itself (InitiateOAuth's token requests).
   */
  public static ConnectionParams of(RSBItem item) throws RSBException {
    return new ConnectionParams(item);
  }

  /**
   * The first non-empty input of the names, or "".
   */
  String input(String... names) {
    for (String name : names) {
      try {
        if (!StringUtils.isNullOrEmpty(item.getAttr(name))) {
          return item.getAttr(name);
        }
      } catch (RSBException ex) {
        // an input that cannot be read counts as absent
      }
    }
    return "";
  }

  public RSBItem getItem() {
    return item;
  }

  public String getAccessTokenUrl() {
    return input(OAuthParamNames.ACCESS_TOKEN_URL, OAuthOperation2.OAUTH_ACCESS_TOKEN_URL);
  }

  public String getAuthorizeUrl() {
    return input(OAuthParamNames.AUTHORIZE_URL, OAuthOperation2.OAUTH_AUTHORIZATION_URL);
  }

  public String getClientId() {
    return input(OAuthParamNames.CLIENT_ID, OAuthOperation2.OAUTH_CLIENT_ID);
  }

  public String getClientSecret() {
    return input(OAuthParamNames.CLIENT_SECRET, OAuthOperation2.OAUTH_CLIENT_SECRET);
  }

  /**
   * CODE, PASSWORD, CLIENT or REFRESH, upper-cased; CODE when not given.
   */
  public String getGrantType() {
    return StringUtils.defaultIfEmpty(input(OAuthParamNames.GRANT_TYPE, "granttype"), "CODE").toUpperCase();
  }

  public String getCallbackUrl() {
    return input(OAuthParamNames.CALLBACK_URL, "callbackurl");
  }

  public String getVerifier() {
    return input(OAuthParamNames.VERIFIER);
  }

  public String getUser() {
    return input(OAuthParamNames.USER);
  }

  public String getVersion() {
    return input(OAuthParamNames.VERSION);
  }

  public void setGrantType(String value) throws RSBException {
    set(OAuthParamNames.GRANT_TYPE, value);
  }

  /**
   * Whether the platform's proxy is used (TRUE or FALSE), the proxy's scheme and SSL type, and
   * the firewall's type, as given to the exchange.
   */
  public String getProxyAuto() {
    return input(OAuthParamNames.PROXY_AUTO);
  }

  public void setProxyAuto(String value) throws RSBException {
    set(OAuthParamNames.PROXY_AUTO, value);
  }

  public String getProxyAuthScheme() {
    return input(OAuthParamNames.PROXY_AUTH_SCHEME);
  }

  public void setProxyAuthScheme(String value) throws RSBException {
    set(OAuthParamNames.PROXY_AUTH_SCHEME, value);
  }

  public String getProxySslType() {
    return input(OAuthParamNames.PROXY_SSL_TYPE);
  }

  public void setProxySslType(String value) throws RSBException {
    set(OAuthParamNames.PROXY_SSL_TYPE, value);
  }

  public String getFirewallType() {
    return input(OAuthParamNames.FIREWALL_TYPE);
  }

  public void setFirewallType(String value) throws RSBException {
    set(OAuthParamNames.FIREWALL_TYPE, value);
  }

  public String getPassword() {
    return input(OAuthParamNames.PASSWORD);
  }

  public String getState() {
    return input(OAuthParamNames.STATE);
  }

  /**
   * The refresh token to send: the input's, else the one the last exchange returned.
   */
  public String getRefreshToken() {
    return StringUtils.defaultIfEmpty(refreshToken, input(OAuthParamNames.REFRESH_TOKEN, "OAuthRefreshToken"));
  }

  public void setRefreshToken(String value) {
    refreshToken = value == null ? "" : value;
  }

  /**
   * Parameters sent besides those of the grant, such as scope.
   */
  public Hashtable<String, String> getExtraParams() {
    return extraParams;
  }

  /**
   * What the token endpoint answered, by name.
   */
  public Hashtable<String, Object> getResponseParams() {
    return responseParams;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String value) {
    accessToken = value == null ? "" : value;
  }

  /**
   * Seconds the access token lives; 0 when the endpoint did not say.
   */
  public long getExpiresIn() {
    return expiresIn;
  }

  public void setExpiresIn(long value) {
    expiresIn = value;
  }

  /**
   * Why the exchange failed when the endpoint's answer did not say.
   */
  public String getErrorDetail() {
    return errorDetail;
  }

  public void setErrorDetail(String value) {
    errorDetail = value == null ? "" : value;
  }

  private String lastResponse = "";
  private String lastResponseContentType = "";

  /**
   * The body and content type of the token endpoint's last answer.
   */
  public String getLastResponse() {
    return lastResponse;
  }

  public String getLastResponseContentType() {
    return lastResponseContentType;
  }

  void setLastResponse(String body, String contentType) {
    lastResponse = body == null ? "" : body;
    lastResponseContentType = contentType == null ? "" : contentType;
  }

  /**
   * Sets an input of the exchange (a later value replaces it); empty values are not set.
   */
  private void set(String name, String value) throws RSBException {
    if (!StringUtils.isNullOrEmpty(value)) {
      item.setAttr(name, value);
    }
  }

  public void setOAuthVersion(String value) throws RSBException {
    set(OAuthParamNames.VERSION, value);
  }

  public void setTokenUrl(String value) throws RSBException {
    set(OAuthParamNames.ACCESS_TOKEN_URL, value);
  }

  public void setRedirectUrl(String value) throws RSBException {
    set(OAuthParamNames.CALLBACK_URL, value);
  }

  public void setAuthCode(String value) throws RSBException {
    set(OAuthParamNames.VERIFIER, value);
  }

  public void setScope(String value) throws RSBException {
    set(OAuthParamNames.SCOPE, value);
  }

  /**
   * The page the browser flow's callback shows when the sign-in succeeded or failed.
   */
  public void setAuthSuccessMessage(String value) throws RSBException {
    set("auth_success_message", value);
  }

  public void setAuthFailedMessage(String value) throws RSBException {
    set("auth_failed_message", value);
  }

  public void setHideRequestFromLog(boolean value) throws RSBException {
    set("hiderequestfromlogfile", String.valueOf(value));
  }

  /**
   * Seconds the JWT is valid; 0 keeps the default.
   */
  public void setJwtValidityTime(int value) throws RSBException {
    set(OAuthParamNames.JWT_VALIDITY_TIME, value > 0 ? String.valueOf(value) : null);
  }

  public void setJwtCertStorePassword(String value) throws RSBException {
    set(OAuthParamNames.JWT_CERT_STORE_PASSWORD, value);
  }

  public void setJwtCertSubject(String value) throws RSBException {
    set(OAuthParamNames.JWT_CERT_SUBJECT, value);
  }

  public void setJwtSubject(String value) throws RSBException {
    set(OAuthParamNames.JWT_SUBJECT, value);
  }

  public void setJwtAudience(String value) throws RSBException {
    set(OAuthParamNames.JWT_AUDIENCE, value);
  }

  public void setJwtAlgorithm(String value) throws RSBException {
    set(OAuthParamNames.JWT_SIGNATURE_ALGORITHM, value);
  }

  public void setJwtCertStoreType(String value) throws RSBException {
    set(OAuthParamNames.JWT_CERT_STORE_TYPE, value);
  }

  public void setJwtCertStore(String value) throws RSBException {
    set(OAuthParamNames.JWT_CERT_STORE, value);
  }

  public void setJwtIssuer(String value) throws RSBException {
    set(OAuthParamNames.JWT_ISSUER, value);
  }
}
