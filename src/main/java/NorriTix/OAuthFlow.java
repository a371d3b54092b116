package NorriTix;

import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * One Azure AD sign-in: the token request (or, for GetOAuthAuthorizationURL, the URL the user
 * opens) for a resource at the Microsoft endpoints of the item's AzureEnvironment and AzureTenant
 * (version 1 names the resource, 2.0 the scope), unless the item names its own
 * OAuthAccessTokenURL and OAuthAuthorizationURL. The item's param:NAME attributes are sent as
 * they are; the client credentials, password, refresh, SAML_1 assertion and certificate
 * (client_assertion) grants run through OAuthTokenOperation. useCDataCallback, which the caller
 * sets, names the maker's hosted callback page; nothing here reads it.
 */
public class OAuthFlow {
  public static final String TENANT = "AzureTenant";

  public String tokenUrl;
  public String authUrl;
  public boolean useCDataCallback;
  private final String resource;
  private final boolean version2;

  public OAuthFlow(String resource, RSBItem item) throws RSBException {
    this.resource = resource;
    String environment = AzureEndpoints.normalize(item.getAttr(AzureEndpoints.ENVIRONMENT_KEY));
    String tenant = StringUtils.defaultIfEmpty(item.getAttr(TENANT), "common");
    version2 = "2.0".equals(item.getAttr("oauthendpointversion"));
    tokenUrl = StringUtils.defaultIfEmpty(item.getAttr(OAuthOperation2.OAUTH_ACCESS_TOKEN_URL), AzureEndpoints.tokenUrl(environment, tenant, version2 ? 2 : 1));
    authUrl = StringUtils.defaultIfEmpty(item.getAttr(OAuthOperation2.OAUTH_AUTHORIZATION_URL), AzureEndpoints.authorizeUrl(environment, tenant, version2 ? 2 : 1));
  }

  public void execute(RSBContext context, RSBItem item) throws RSBException {
    RSBItem request = ItemFactory.create(item);
    request.setAttr(OAuthParamNames.ACCESS_TOKEN_URL, tokenUrl);
    request.setAttr(OAuthParamNames.AUTHORIZE_URL, authUrl);
    request.setAttr(OAuthParamNames.CLIENT_ID, StringUtils.defaultIfEmpty(item.getAttr(OAuthParamNames.CLIENT_ID), item.getAttr("oauthclientid")));
    if (version2) {
      String scope = StringUtils.defaultIfEmpty(item.getAttr(OAuthParamNames.SCOPE), defaultScope(resource));
      if (!StringUtils.isNullOrEmpty(scope)) {
        request.setAttr("OAuthParam:scope", scope);
      }
    } else if (!StringUtils.isNullOrEmpty(resource)) {
      request.setAttr("OAuthParam:resource", resource);
    }
    for (Enumeration e = item.getKeyIndex().keys(); e.hasMoreElements();) {
      String name = String.valueOf(e.nextElement());
      if (name.toLowerCase().startsWith("param:")) {
        request.setAttr("OAuthParam:" + name.substring(6), item.getAttr(name));
      }
    }
    request.setAttr(OAuthParamNames.GRANT_TYPE, grantType(item));
    if (StringUtils.equalsIgnoreCase(item.getAttr("operation"), "GetOAuthAuthorizationURL")) {
      context.setOutput("URL", OAuthClient.buildUrl(ConnectionParams.of(request), context, true));
      context.pushItem();
      return;
    }
    context.call(new OAuthTokenOperation(), request);
  }

  private static String defaultScope(String resource) {
    if (StringUtils.isNullOrEmpty(resource)) {
      return null;
    }
    return resource.endsWith("/") ? resource + ".default" : resource + "/.default";
  }

  /**
   * REFRESH for a refresh, CLIENT for a service principal or a client_credentials param, CODE for
   * authorization_code, else the item's GrantType, else OAuthGrantType.
   */
  private static String grantType(RSBItem item) throws RSBException {
    if ("REFRESH".equals(item.getAttr(OAuthParamNames.GRANT_TYPE))) {
      return "REFRESH";
    }
    String param = item.getAttr("param:grant_type");
    if ("client_credentials".equals(param) || StringUtils.equalsIgnoreCase(item.getAttr("AuthScheme"), "AzureServicePrincipal")) {
      return "CLIENT";
    }
    if ("authorization_code".equals(param)) {
      return "CODE";
    }
    return StringUtils.defaultIfEmpty(item.getAttr("GrantType"), item.getAttr("OAuthGrantType"));
  }

  /**
   * The DER bytes of the certificate the builder loaded.
   */
  public static byte[] certificateBytes(CertificateBuilder builder) throws RSBException {
    try {
      return builder.getCertificateChain()[0].getEncoded();
    } catch (CertificateEncodingException | RuntimeException ex) {
      throw new RSBException("300", "The certificate could not be read: " + StringUtils.describe(ex));
    }
  }
}
