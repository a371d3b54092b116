/*
 * Prepares an OAuth token request and hands it to OAuthTokenOperation. Both public entry points
 * run validateAndCall. It first reads OAuth settings from the context's "connection" object into
 * fields, then copies them onto the instance item and lets ItemHelper fill in the client id,
 * secret and callback URL. It then checks that the required values are present and forwards
 * selected inputs before calling the operation. The public fields carry state between these steps,
 * so the two protected methods must run in that order on one instance, and later steps overwrite
 * values set by earlier ones.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class OAuthOperation2
{
    /**
     * Names of connection settings, several of which are also written as instance item attributes.
     */
    public static final String CALLBACK_URL_ATTR = "CallbackUrl";
    public static final String ODATA_VERSION = "ODataVersion";
    public static final String OAUTH_VERSION = "OAuthVersion";
    public static final String OAUTH_PARAMS = "OAuthParams";
    public static final String OAUTH_AUTHORIZATION_URL = "OAuthAuthorizationUrl";
    public static final String OAUTH_ACCESS_TOKEN_URL = "OAuthAccessTokenUrl";
    public static final String OAUTH_REFRESH_TOKEN_URL = "OAuthRefreshTokenURL";
    public static final String OAUTH_REQUEST_TOKEN_URL = "OAuthRequestTokenUrl";
    public static final String OAUTH_CLIENT_ID = "OAuthClientId";
    public static final String OAUTH_CLIENT_SECRET = "OAuthClientSecret";
    public static final String OAUTH_GRANT_TYPE = "OAuthGrantType";
    public static final String OAUTH_ACCESS_TOKEN = "OAuthAccessToken";
    public static final String OAUTH_ACCESS_TOKEN_SECRET = "OAuthAccessTokenSecret";
    public static final String OAUTH_LAUNCH_BROWSER_CMD = "OAuthLaunchBrowserCmd";

    public String callbackUrl = null;
    public String clientId = null;
    public String clientSecret = null;
    public String grantType = null;
    public String oauthVersion = null;
    public String authorizationUrl = null;
    public String accessTokenUrl = null;
    public String requestTokenUrl = null;
    public String refreshTokenUrl = null;
    public String oauthSubject = null;
    public String oauthIssuer = null;
    /**
     * Scope defaults to ItemHelper.DEFAULT_SCOPE and, like issuer and subject, is passed to
     * applyOAuthSettings as is; no method here assigns those three.
     */
    public String oauthScope = ItemHelper.DEFAULT_SCOPE;
    public String jwtCert = null;
    public boolean useHostedCallback = false;

    public OAuthOperation2() {}

    public void getAccessToken(RSBContext context, RSBItem instanceItem) throws RSBException {
        RSBOperation parentAction = new OAuthTokenOperation();
        validateAndCall(context, instanceItem, parentAction);
    }

    public void refreshAccessToken(RSBContext context, RSBItem instanceItem) throws RSBException {
        RSBOperation parentAction = new OAuthTokenOperation();
        validateAndCall(context, instanceItem, parentAction);
    }

    /**
     * Only non-empty settings overwrite a field, so a missing setting keeps the field's current
     * value, which is null on a fresh instance.
     */
    protected void readConnectionSettings(RSBContext context, RSBItem instanceItem) throws RSBException {
        // "connection" must hold a ConnectionProperties, or the cast fails.
        ConnectionProperties configItem = (ConnectionProperties)context.getObject("connection");

        // oauth config settings from connection
        if (!StringUtils.isNullOrEmpty(configItem.get(OAUTH_VERSION)))
            oauthVersion = configItem.get(OAUTH_VERSION);
        if (!StringUtils.isNullOrEmpty(configItem.get(OAUTH_AUTHORIZATION_URL)))
            authorizationUrl = configItem.get(OAUTH_AUTHORIZATION_URL);
        if (!StringUtils.isNullOrEmpty(configItem.get(OAUTH_ACCESS_TOKEN_URL)))
            accessTokenUrl = configItem.get(OAUTH_ACCESS_TOKEN_URL);
        if (!StringUtils.isNullOrEmpty(configItem.get(OAUTH_REQUEST_TOKEN_URL)))
            requestTokenUrl = configItem.get(OAUTH_REQUEST_TOKEN_URL);
        if (!StringUtils.isNullOrEmpty(configItem.get(OAUTH_REFRESH_TOKEN_URL)))
            refreshTokenUrl = configItem.get(OAUTH_REFRESH_TOKEN_URL);

        // A matching authscheme, compared ignoring case, forces the Password grant, and
        // OAuthGrantType is then ignored.
        if (!StringUtils.isNullOrEmpty(configItem.get("authscheme")) && StringUtils.equalsIgnoreCase("AzurePassword", configItem.get("authscheme")))
            grantType = "Password";
        else if (!StringUtils.isNullOrEmpty(configItem.get(OAUTH_GRANT_TYPE))) {
            grantType = configItem.get(OAUTH_GRANT_TYPE);
        }

        if (!StringUtils.isNullOrEmpty(configItem.get("oauthjwtcert"))) {
            jwtCert = configItem.get("oauthjwtcert");
        }
    }

    protected void writeOAuthAttributes(RSBContext context, RSBItem instanceItem) throws RSBException {

        // overrides (set config settings to the instance item)
        instanceItem.setAttr("version", oauthVersion);
        instanceItem.setAttr(OAUTH_AUTHORIZATION_URL, authorizationUrl);
        instanceItem.setAttr(OAUTH_ACCESS_TOKEN_URL, accessTokenUrl);

        // The version goes out under both "version" and "oauthversion".
        instanceItem.setAttr("oauthversion", oauthVersion);

        // Concatenating with an empty string writes the flag as the text "true" or "false".
        instanceItem.setAttr("useCDataCallback", useHostedCallback + "");

        ConnectionProperties configItem = (ConnectionProperties)context.getObject("connection");
        // The three fields below are read back from the item after applyOAuthSettings, so they
        // hold whatever it left there.
        ItemHelper.applyOAuthSettings(configItem, instanceItem, oauthIssuer, oauthSubject, oauthScope);
        clientId             = instanceItem.getAttr("client_id");
        clientSecret         = instanceItem.getAttr("client_secret");
        callbackUrl          = instanceItem.getAttr("callback_url");

        instanceItem.setAttr("callbackurl", callbackUrl);
        
        // the input grant type takes precedence over the item attribute
        if (!StringUtils.isNullOrEmpty(context.getInput("granttype")))
            grantType = context.getInput("granttype");
        else if (!StringUtils.isNullOrEmpty(instanceItem.getAttr("granttype")))
            grantType = instanceItem.getAttr("granttype");
    }

    protected void validateAndCall(RSBContext msgItem, RSBItem instanceItem, RSBOperation parentAction) throws RSBException {
        readConnectionSettings(msgItem, instanceItem);
        writeOAuthAttributes(msgItem, instanceItem);

        // Written after both steps so the item carries the final grant type: the granttype input
        // first, else the item's granttype attribute, else the value from the connection settings.
        instanceItem.setAttr("granttype", grantType);

        // validate grant flow values
        if ((!StringUtils.isNullOrEmpty(oauthVersion) && oauthVersion.equals("1.0")) &&
            (StringUtils.isNullOrEmpty(requestTokenUrl))) {
            // Version 1.0 also requires a request token URL; every version needs an access token
            // URL, which is checked next.
            throw OAuthMessages.formatException("GetOAuthAccessToken", "The OAuthRequestTokenURL must be specified when using OAuth version 1.0.", new Object[0]);
        } else if (StringUtils.isNullOrEmpty(accessTokenUrl)) {
            throw OAuthMessages.formatException("GetOAuthAccessToken", "The OAuthAccessTokenURL must be specified.", new Object[0]);
        }
        // A non-empty refreshTokenUrl replaces the access token URL on the item only for the
        // exact, case-sensitive grant type REFRESH.
        if ("REFRESH".equals(grantType) &&
                   (!StringUtils.isNullOrEmpty(refreshTokenUrl))) {
            instanceItem.setAttr(OAUTH_ACCESS_TOKEN_URL, refreshTokenUrl);
        }
        // Client id and secret are required unless a JWT certificate is set or the grant type is
        // PASSWORD or SAML_1, compared ignoring case.
        if (StringUtils.isNullOrEmpty(jwtCert) && !StringUtils.equalsIgnoreCase(grantType, "PASSWORD") && !StringUtils.equalsIgnoreCase(grantType, "SAML_1")) {
        	if (StringUtils.isNullOrEmpty(clientId) || StringUtils.isNullOrEmpty(clientSecret))
        		throw OAuthMessages.formatException("GetOAuthAccessToken", "The OAuthClientId and OAuthClientSecret values must be specified.", new Object[0]);
        }
        // if the client provided an authmode, set it in the instance item
        if (!StringUtils.isNullOrEmpty(msgItem.getInput("authmode"))) {
            // Any authmode other than web, in any case, becomes App.
            if (msgItem.getInput("authmode").toLowerCase().equals("web"))
                instanceItem.setAttr("authmode", "Web");
            else 
                instanceItem.setAttr("authmode", "App");
        }

        // send in third party verifier
        if (!StringUtils.isNullOrEmpty(msgItem.getInput("Verifier"))) {
            // The Verifier, AuthToken, AuthSecret and State inputs are copied only when non-empty,
            // so an empty input leaves any existing attribute in place.
            instanceItem.setAttr("verifier", msgItem.getInput("Verifier"));            
        }

        // send in saved auth token if provided
        if (!StringUtils.isNullOrEmpty(msgItem.getInput("AuthToken"))) {
            instanceItem.setAttr("AuthToken", msgItem.getInput("AuthToken"));            
        }

        // send in saved auth secret if provided
        if (!StringUtils.isNullOrEmpty(msgItem.getInput("AuthSecret"))) {
            instanceItem.setAttr("AuthSecret", msgItem.getInput("AuthSecret"));            
        }

        // send in saved state if provided
        if (!StringUtils.isNullOrEmpty(msgItem.getInput("State"))) {
            instanceItem.setAttr("State", msgItem.getInput("State"));            
        }

        // send in oauth version
        if (!StringUtils.isNullOrEmpty(msgItem.getInput("OAuthVersion"))) {
              // Written after the earlier version attributes, so a non-empty input wins for this
              // attribute name.
              instanceItem.setAttr(OAUTH_VERSION, msgItem.getInput("OAuthVersion"));            
        }

        // Reached only after every check above has passed; any failed check throws before the
        // token operation runs.
        msgItem.call(parentAction, instanceItem);
    }

}
