package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The Google branch of CloudConnectorOperation (gdrive:// and gs:// URIs), which cannot come in
 * while ConnectionAttributes, whose members it calls, stays out: GetOAuthAccessToken and
 * RefreshOAuthAccessToken sign in through GoogleOAuthOperation, with the connection's OAuth
 * settings; AuthScheme OAuthJWT signs a JWT with OAuthJWTCert (of OAuthJWTCertType; GOOGLEJSON and
 * GOOGLEJSONBLOB name a service account's JSON key) for OAuthJWTIssuer, GCPInstanceAccount asks
 * the instance's metadata server.
 */
public class GoogleCloudOAuth implements RSBCallback {
  private final RSBContext context;

  private GoogleCloudOAuth(RSBContext context) {
    this.context = context;
  }

  /**
   * Whether the URI (DataSource, else the connection's URI, else the request's) is Google's.
   */
  public static boolean claims(RSBContext context) throws RSBException {
    ConnectionProperties input = (ConnectionProperties) context.getObject("connection");
    String protocol = StringUtils.defaultIfEmpty(input.get("DataSource"), StringUtils.defaultIfEmpty(input.get("URI"), context.getInput("URI")));
    return protocol != null && (protocol.toLowerCase().startsWith("gdrive") || protocol.toLowerCase().startsWith("gs"));
  }

  /**
   * The access token request of the Google branch; the items the sign-in pushes go out with
   * GetOAuthAccessToken's output names.
   */
  public static void exec(RSBContext context) throws RSBException {
    RSBItem requestSettings = context.createItem();
    StringUtils.copyAttributes(context.getInputItem(), requestSettings, false);
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    ItemHelper.applyOAuthSettings(connection, requestSettings, null, null, ItemHelper.DEFAULT_SCOPE);
    // Settings are prepared before defaults so that defaults only fill attributes still empty.
    ItemHelper.prepareInput(requestSettings);
    applyDefaults(requestSettings);
    googleGetAccessToken(context, requestSettings, new GoogleCloudOAuth(context));
  }

  @Override
  public void fireItem(RSBItem item) throws RSBException {
    ItemHelper.prepareOutput(item);
    context.pushItem();
  }

  /**
   * Runs GoogleOAuthOperation for the request; with AuthScheme OAuthJWT it takes the JWT grant.
   */
  public static void googleGetAccessToken(RSBContext context, RSBItem item, RSBCallback callback) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    String scheme = StringUtils.defaultIfEmpty(connection.get("AuthScheme"), "");
    item.setAttr("AuthScheme", scheme);
    if (scheme.equalsIgnoreCase("OAuthJWT")) {
      item.setAttr(OAuthParamNames.OAUTH_USE_JWT, "true");
      item.setAttr(OAuthParamNames.JWT_VALIDITY_TIME, StringUtils.defaultIfEmpty(item.getAttr(OAuthParamNames.JWT_VALIDITY_TIME), "3600"));
      String type = StringUtils.defaultIfEmpty(item.getAttr(OAuthParamNames.JWT_CERT_STORE_TYPE), "");
      if (type.toUpperCase().startsWith("GOOGLEJSON")) {
        item.setAttr("use_google_json_key", "true");
        item.setAttr(OAuthParamNames.JWT_CERT_STORE_TYPE, type.equalsIgnoreCase("GOOGLEJSONBLOB") ? "PEMKEY_BLOB" : "PEMKEY_FILE");
      }
    }
    context.call(new GoogleOAuthOperation(), item, callback);
  }

  /**
   * Fills only attributes that are empty. The scope covers both Drive and Cloud Storage full
   * control.
   */
  private static void applyDefaults(RSBItem item) throws RSBException {
    if (StringUtils.isNullOrEmpty(item.getAttr("authmode"))) {
      item.setAttr("authmode", "WEB");
    }
    if (StringUtils.isNullOrEmpty(item.getAttr("scope"))) {
      item.setAttr("scope", "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/devstorage.full_control");
    }
    if (StringUtils.isNullOrEmpty(item.getAttr("access_type"))) {
      item.setAttr("access_type", "OFFLINE");
    }
  }
}
