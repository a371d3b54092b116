/*
 * Gets a SAML response from an identity provider's API with two POST requests made through one
 * connection item. The first request gets a client-credentials access token, and the second
 * requests the assertion with that token plus the user's credentials. The constructor reads the
 * subdomain, app id, user, password and OAuth client values from the SSO properties, falling back
 * to the connection properties for the client values. It also builds both region-specific URLs.
 * getSamlResponse makes a fresh connection item per call and passes the token from the first
 * request into the second.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;

public class OneLoginSsoClient implements SamlAssertionProvider {

    private final ConnectionProperties connectSettings;
    private final String assertionUrl;
    private final String tokenUrl;
    private final String user;
    private final String password;
    private final String subdomain;
    private final String appId;
    private final String clientId;
    private final String clientSecret;

    public OneLoginSsoClient(ConnectionProperties connectSettings) throws RSBException {
        this.connectSettings = connectSettings;
        SsoSettings settings = SsoSettings.getSsoProperties(connectSettings);
        subdomain = settings.get("Subdomain");
        // Subdomain and AppId are both required; a missing one fails construction before any
        // request is sent.
        if (StringUtils.isNullOrEmpty(subdomain)) {
            throw new RSBException("[OneLogin]", "Subdomain is not specified inside SSOProperties connection property.");
        }

        appId = settings.get("AppId");
        if (StringUtils.isNullOrEmpty(appId)) {
            throw new RSBException("[OneLogin]", "AppId is not specified inside SSOProperties connection property.");
        }

        user = SsoSettings.getUser(connectSettings, settings);
        password = SsoSettings.getPassword(connectSettings, settings);

        // The SSO property wins, and the connection's own value is used only when the SSO value is
        // empty.
        clientId = StringUtils.defaultIfEmpty(settings.get("oauthclientid"), connectSettings.get("oauthclientid"));
        clientSecret = StringUtils.defaultIfEmpty(settings.get("oauthclientsecret"), connectSettings.get("oauthclientsecret"));

        // Region defaults to US and is lowercased for the host name, so Region EU puts eu into
        // both URLs.
        String region = StringUtils.defaultIfEmpty(settings.get("Region"), "US").toLowerCase();
        // The {0} placeholder is filled with the region.
        assertionUrl = ExceptionFactory.format("https://api.{0}.onelogin.com/api/2/saml_assertion", region);
        tokenUrl = ExceptionFactory.format("https://api.{0}.onelogin.com/auth/oauth2/v2/token", region);
    }

    @Override
    public String getSamlResponse(RSBContext context) throws RSBException {
        ConnectionItem connection = newConnection();
        // Java evaluates the argument first, so the token request runs before the assertion
        // request, and both reconfigure the same connection item.
        return requestAssertion(connection, requestAccessToken(connection));
    }

    private ConnectionItem newConnection() throws RSBException {
        ConnectionItem settings = AppAttributeUtil.createConnection(connectSettings);
        // Failures throw, and the error body is read so that the error paths below can supply the
        // message and code.
        settings.setThrowOnError(true);
        settings.setReadErrorBody(true);

        Hashtable<String, Object> errorMapping = new Hashtable<>();
        // Two JSON locations each are listed for the error message and the error code.
        errorMapping.put("errormessagepath", new String[]{"/json/message", "/json/status/message"});
        errorMapping.put("errorcodepath", new String[]{"/json/statusCode", "/json/status/code"});
        settings.setErrorPaths(errorMapping);

        return settings;
    }

    private String requestAssertion(ConnectionItem connection, String bearerToken) throws RSBException {
        connection.setUrl(assertionUrl);
        connection.setContentType("application/json");
        connection.setAccept("application/json");
        // Replaces the Basic credentials set during the token request with the bearer token.
        connection.setAuthorization("bearer:" + bearerToken);

        HttpSession httpClient = new HttpSession(connection);
        try {
            JsonBuilder dataBody = new JsonBuilder();
            dataBody.setIndent(false);
            dataBody.put("/json/username_or_email", user, JsonValueType.STRING);
            dataBody.put("/json/password", password, JsonValueType.STRING);
            dataBody.put("/json/app_id", appId, JsonValueType.STRING);
            dataBody.put("/json/subdomain", subdomain, JsonValueType.STRING);

            httpClient.setBody(dataBody.toString());
            String responsePayload = new HttpExecutor().post(httpClient);
            JsonReader reader = new JsonReader();

            reader.setBuildDom(true);
            reader.setInput(responsePayload);
            reader.parse();
            reader.setXPath("/json/data");

            // The value at /json/data is unescaped and returned as the SAML response.
            return StringUtils.unescape(reader.getValue(), true);
        } finally {
            // The session is closed even when the post or the parsing throws.
            httpClient.close();
        }
    }

    private String requestAccessToken(ConnectionItem connection) throws RSBException {
        // The client id and secret are joined by a colon, UTF-8 encoded and Base64 encoded: id abc
        // and secret xyz send the Base64 form of abc:xyz.
        String creds = clientId + ":" + clientSecret;
        connection.setAuthorization("Basic: " + StringUtils.toBase64(creds.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        connection.setContentType("application/json");
        connection.setAccept("application/json");
        connection.setUrl(tokenUrl);

        HttpSession httpClient = new HttpSession(connection);
        try {
            // A fixed body that asks for a client-credentials grant.
            httpClient.setBody("{\"grant_type\":\"client_credentials\"}");
            String responsePayload = new HttpExecutor().post(httpClient);
            JsonReader reader = new JsonReader();

            reader.setBuildDom(true);
            reader.setInput(responsePayload);
            reader.parse();
            reader.setXPath("/json/access_token");

            // The access_token value is unescaped before it is used as the bearer token.
            return StringUtils.unescape(reader.getValue(), true);
        } finally {
            httpClient.close();
        }
    }
}
