/*
 * Builds and runs an Azure token request for one connection. execute takes the request item from
 * the provider and reads the connection properties stored in the context under "connection". For
 * managed identity it hands off to MsiAuthOperation. Otherwise it configures an OAuthFlow, filling
 * in grant type, prompt, client id, a WS-Trust assertion for SAML_1 and, when a JWT certificate
 * applies, the client-assertion attributes from setJwtAttributes and buildJwtAssertion, and then
 * runs the flow. The item is changed in place, so the order of these steps decides which values
 * the flow receives.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * exec does nothing. The work is in execute, which picks the Azure path from the authscheme
 * setting.
 */
public class AzureAuthOperation implements RSBOperation {

    @Override
    public void exec(RSBContext ctx) throws RSBException {
    }

    @Override
    public String info() {
        return "";
    }

    /**
     * Values already on the item take precedence over connection properties for grant type,
     * prompt, user, password and client id; connection values only fill gaps.
     */
    public void execute(RSBContext ctx, BaseAuthProvider provider) throws RSBException {

        RSBItem param = provider.buildItem(ctx);

        ConnectionProperties cn = (ConnectionProperties)ctx.getObject("connection");
        // The resource URL comes from getResource, which is public and not final, so a subclass
        // can change it; the base version returns the provider's resource URL.
        String subUrl = getResource(cn, provider);
        String service = cn.get("authscheme");

        //Managed identity:
        if(StringUtils.equalsIgnoreCase(service, "AzureMSI")) {
            // Managed identity skips every OAuth step below; the MSI operation receives the
            // resource and the item as built so far.
            param.setAttr("Resource", subUrl);
            MsiAuthOperation acc = new MsiAuthOperation();
            ctx.call(acc, param);
            return;
        }

        // A service principal without a tenant fails here, before any flow is built or any request
        // is sent.
        if(StringUtils.equalsIgnoreCase("AzureServicePrincipal", service) && StringUtils.isNullOrEmpty(cn.get(OAuthFlow.TENANT))) {
            throw new RSBException("500", "When connecting with AzureServicePrincipal Authentication, the " + OAuthFlow.TENANT + " must be specified!");
        }

        String oauthGrantType = param.getAttr("GrantType");

        String prompt = param.getAttr("prompt");
        // A missing prompt becomes select_account, and any value is lowercased, so "Login" is sent
        // as param:prompt=login.
        if(StringUtils.isNullOrEmpty(prompt)) prompt = "select_account"; //default behavior
        param.setAttr("param:prompt", prompt.toLowerCase());

        if(StringUtils.isNullOrEmpty(oauthGrantType)) oauthGrantType = cn.get("OAuthGrantType");

        // The flow is created before the branch so that the else branch can replace its token and
        // auth endpoints.
        OAuthFlow sm = new OAuthFlow(subUrl, param);
        // CLIENT, SAML_1 and password keep the flow's own endpoints; any other grant type,
        // including none, uses the provider's token and auth URLs.
        if(!StringUtils.isNullOrEmpty(oauthGrantType) && (
                StringUtils.equalsIgnoreCase(oauthGrantType, "CLIENT") ||
                StringUtils.equalsIgnoreCase(oauthGrantType, "SAML_1") ||
                StringUtils.equalsIgnoreCase(oauthGrantType, "password"))){

            //SAML_1 and password fall back to the default oauth client id
            if((StringUtils.equalsIgnoreCase(oauthGrantType, "SAML_1") || StringUtils.equalsIgnoreCase(oauthGrantType, "password")) &&
                    StringUtils.isNullOrEmpty(param.getAttr("oauthclientid")) && StringUtils.isNullOrEmpty(cn.get("oauthclientid"))) {
                // The default client id is applied only when neither the item nor the connection
                // supplies one.
                param.setAttr("oauthclientid", provider.getDefaultClientId());
            }
        }
        else {

            sm.tokenUrl = provider.getTokenUrl();
            sm.authUrl = provider.getAuthUrl();
        }

        // iscdataapp is read first, with UseCDataCallback as its fallback and false as the last
        // default.
        sm.useCDataCallback = StringUtils.toBoolean(param.getAttr("iscdataapp"), StringUtils.toBoolean(param.getAttr("UseCDataCallback"), false));

        if(StringUtils.equalsIgnoreCase(oauthGrantType, "SAML_1")){
            // User and password are copied from the connection only when the item lacks them,
            // because the WS-Trust request below reads them from the item.
            if(StringUtils.isNullOrEmpty(param.getAttr("user")) && !StringUtils.isNullOrEmpty(cn.get("user"))){
                param.setAttr("user", cn.get("user"));
            }

            if(StringUtils.isNullOrEmpty(param.getAttr("password")) && !StringUtils.isNullOrEmpty(cn.get("password")))
            {
                param.setAttr("password", cn.get("password"));
            }

            String assertion = WsTrustClient.requestAssertion(param, param, cn);
            // An empty assertion stops the request; otherwise it is stored on the item as the
            // verifier.
            if(StringUtils.isNullOrEmpty(assertion)) throw new RSBException("WSTrustAuth", "Failed to get ws-trust assertion.");
            param.setAttr("verifier", StringUtils.toVerifier(assertion));
        }

        // OAUTHJWT always gets JWT attributes; the listed schemes get them only when oauthjwtcert
        // is set.
        if(StringUtils.equalsIgnoreCase(service, "OAUTHJWT") ||
                (StringUtils.containsIgnoreCase(new String[]{ "AzureServicePrincipal", "AzureAd", "oauth", "auto", "AzureADOpenID" }, service) &&
                        !StringUtils.isNullOrEmpty(cn.get("oauthjwtcert")))) {
            setJwtAttributes(cn, param);
        }

        // Runs the flow with the fully prepared item; every attribute must be set before this
        // call.
        sm.execute(ctx, param);
    }

    public String getResource(ConnectionProperties cn, BaseAuthProvider provider) {
        return provider.getResourceUrl();
    }

    /**
     * Configures a certificate-signed client assertion: RS256 signing, an x5t header holding the
     * certificate thumbprint, the claims nbf, jti and sub, and issuer and client_id equal to
     * OAuthJWTIssuer, or oauthclientid when the issuer is empty.
     */
    private static void setJwtAttributes(ConnectionProperties cn, RSBItem param) throws RSBException {

        String clientId = StringUtils.defaultIfEmpty(cn.get("OAuthJWTIssuer"), cn.get("oauthclientid")); //set from jwt issuer or client id
        String service = cn.get("authscheme");

        //AD-Specific
        param.setAttr("jwt_signature_algorithm", "RS256");

        param.setAttr("jwt_extraHeaderParams", "x5t"); //base64url-encoded SHA1 thumbprint of the certificate
        param.setAttr("jwt_extraHeaderParamsValue", buildJwtAssertion(cn));

        // Each claim name and its value are written at the same index, so nClaims must rise only
        // after both are set; the three claims use indices 0, 1 and 2.
        int nClaims = 0;
        param.setAttr("jwt_extraClaimParams", "nbf", nClaims);
        // nbf is the current time in whole seconds, so a clock reading of 1700000000123 ms becomes
        // "1700000000".
        param.setAttr("jwt_extraClaimParamsValue", DateConverter.now().getTime() / 1000 + "", nClaims);
        nClaims++;

        param.setAttr("jwt_extraClaimParams", "jti", nClaims); //random id
        param.setAttr("jwt_extraClaimParamsValue", StringUtils.newId(), nClaims);
        nClaims++;

        param.setAttr("jwt_extraClaimParams", "sub", nClaims); //same as issuer
        param.setAttr("jwt_extraClaimParamsValue", clientId, nClaims);
        nClaims++;

        param.setAttr("jwt_assertion_name", "client_assertion");

        String subject = StringUtils.defaultIfEmpty(cn.get("OAuthJWTSubject"), "*");

        param.setAttr("jwt_cert_subject", subject);

        param.setAttr("jwt_issuer", clientId);

        String assertionType = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";

        param.setAttr("param:client_id", clientId);
        param.setAttr("param:client_assertion_type", assertionType);

        String gType = StringUtils.defaultIfEmpty(param.getAttr("GrantType"), cn.get("oauthgranttype"));
        // AzureServicePrincipal and OAuthJWT always use client_credentials whatever the grant
        // type; code needs CallbackUrl; any other grant type leaves param:grant_type unset here.
        if(StringUtils.equalsIgnoreCase(gType, "CLIENT") || StringUtils.containsIgnoreCase(new String[] {"AzureServicePrincipal", "OAuthJWT"}, service)) {
            //Client Method:
            param.setAttr("param:grant_type", "client_credentials");
        }
        else if(StringUtils.equalsIgnoreCase(gType, "code")){
            //Code Method:
            if(StringUtils.isNullOrEmpty(cn.get("CallbackUrl"))) {
                throw new RSBException("300", "When connecting with Azure AD Certificate Authentication and CODE grant type, the Callback Url must be specified!");
            }

            param.setAttr("param:redirect_uri", cn.get("CallbackUrl"));
            param.setAttr("param:grant_type", "authorization_code");
        }

        // The tenant is checked last, so when it is missing the item has already been changed
        // before the exception is thrown.
        String tenant = cn.get(OAuthFlow.TENANT);
        if(StringUtils.isNullOrEmpty(tenant)){
            throw new RSBException("300", "When connecting with Azure AD Certificate Authentication, the AzureTenant must be specified!");
        }

        String audience = "https://login.microsoftonline.com/" + tenant + "/oauth2/token";

        param.setAttr("jwt_audience", audience);
    }

    /**
     * Loads the JWT certificate and returns its x5t value: the SHA-1 digest of the certificate
     * bytes, base64url-encoded with padding removed. A 20-byte digest encodes to 28 characters
     * ending in one '=', so 27 characters are returned.
     */
    private static String buildJwtAssertion(ConnectionProperties cn) throws RSBException {

        int JWTCertType = StringUtils.parseCertStoreType(cn.get("OAuthJWTCertType"));
        String certPath = cn.get("oauthjwtcert");
        String password = cn.get("OAuthJWTCertPassword");
        String subject = StringUtils.defaultIfEmpty(cn.get("OAuthJWTSubject"), "*");

        // A certificate path is required; type, password and subject may be empty.
        if (StringUtils.isNullOrEmpty(certPath)) throw new RSBException("300", "To connect with Azure AD Certificate Authentication, JWT connection properties are required.");

        CertificateBuilder cb = new CertificateBuilder();
        cb.setFormat(2);

        // An empty password uses the load overload with the extra option string; otherwise the
        // password overload is used.
        if (StringUtils.isNullOrEmpty(password)){
            cb.load(JWTCertType, certPath, "", subject, "UseInternalSecurityAPI=true");
        }
        else {
            cb.load(JWTCertType, certPath, password, subject);
        }

        //thumbprint:
        byte[] digest = StringUtils.sha1Digest(OAuthFlow.certificateBytes(cb));
        String thumbprint = StringUtils.base64UrlEncode(digest);

        return StringUtils.stripPadding(thumbprint);
    }
}
