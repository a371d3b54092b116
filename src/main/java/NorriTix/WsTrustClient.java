package NorriTix;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The SAML assertion of the SAML_1 grant (ADFS): the user's realm (GetUserRealm.srf of the
 * connection's AzureEnvironment) names the federation service's STS, which is asked in a WS-Trust
 * 2005 RequestSecurityToken with the user's name and password for an assertion that applies to
 * Microsoft Online.
 */
public class WsTrustClient {
  /**
   * The assertion's XML; "" when the STS answered none.
   */
  public static String requestAssertion(RSBItem credentials, RSBItem settings, ConnectionProperties connection) throws RSBException {
    return requestAssertion(credentials, settings, AzureEndpoints.normalize(connection.get(AzureEndpoints.ENVIRONMENT_KEY)), "");
  }

  /**
   * The same in the environment; the realm is looked up for a mailbox of the SSO domain when one
   * is given (else for the user).
   */
  public static String requestAssertion(RSBItem credentials, RSBItem settings, String environment, String ssoDomain) throws RSBException {
    String user = credentials.getAttr("user");
    if (StringUtils.isNullOrEmpty(user)) {
      throw new RSBException("500", "Username is empty, please check your credentials.");
    }
    String realm = post(settings, AzureEndpoints.userRealmUrl(environment), "application/x-www-form-urlencoded",
        "login=" + URLEncoder.encode(StringUtils.isNullOrEmpty(ssoDomain) ? user : "dummy@" + ssoDomain, StandardCharsets.UTF_8) + "&xml=1");
    String sts = element(realm, "STSAuthURL");
    if (StringUtils.isNullOrEmpty(sts)) {
      throw new RSBException("WSTrustAuth", "The realm of " + user + " names no federation service (STSAuthURL).");
    }
    StringBuilder rst = new StringBuilder();
    rst.append("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">");
    rst.append("<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>");
    rst.append("<a:To s:mustUnderstand=\"1\">").append(escape(sts)).append("</a:To>");
    rst.append("<o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">");
    rst.append("<o:UsernameToken><o:Username>").append(escape(user)).append("</o:Username><o:Password>")
        .append(escape(StringUtils.defaultIfEmpty(credentials.getAttr("password"), ""))).append("</o:Password></o:UsernameToken></o:Security></s:Header>");
    rst.append("<s:Body><t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">");
    rst.append("<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference><a:Address>urn:federation:MicrosoftOnline</a:Address></a:EndpointReference></wsp:AppliesTo>");
    rst.append("<t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>");
    rst.append("<t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType></t:RequestSecurityToken></s:Body></s:Envelope>");
    String answer = post(settings, sts, "application/soap+xml; charset=utf-8", rst.toString());
    RegexMatch assertion = new RegexMatcher("(?s)<(\\w+:)?Assertion\\b.*</(\\w+:)?Assertion>").match(answer);
    return assertion.found() ? assertion.group(0) : "";
  }

  /**
   * Posts the body to the URL with the settings' HTTP options but without their sign-in (the
   * body carries the credentials); gives the answer.
   */
  static String post(RSBItem settings, String url, String type, String body) throws RSBException {
    RSBItem request = ItemFactory.create(settings);
    request.clearAttrs("authscheme");
    ConnectionItem item = new ConnectionItem(request);
    item.setUrl(url);
    item.setContentType(type);
    HttpSession session = new HttpSession(item);
    session.setBody(body);
    return new HttpExecutor().post(session);
  }

  private static String element(String xml, String name) {
    RegexMatch m = new RegexMatcher("<" + name + ">([^<]*)</" + name + ">").match(xml);
    return m.found() ? m.group(1).trim() : "";
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
