package NorriTix;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The SharePoint Online sign-in of the web-service clients (the online scheme): the user's name
 * and password (with SSO, the SAML assertion of the federation service that the user's realm, or
 * the SSO domain's, names) go in a WS-Trust RequestSecurityToken to the security token service (the
 * SPOnlineSTS setting, else RST2.srf of the Microsoft sign-in of the site's environment), which
 * answers with a binary security token for the site's root; the token posted to the site's
 * sign-in form (_forms/default.aspx?wa=wsignin1.0) has the site set its security cookies.
 */
public class SharePointOnlineSignIn {
  /**
   * The cookies ("name=value; name=value") and the token's expiry; the request item gives the
   * HTTP settings (timeout, proxy, SSL).
   */
  public static String[] signIn(RSBItem settings, String siteUrl, String user, String password, String sts, boolean sso, String ssoDomain) throws RSBException {
    if (StringUtils.isNullOrEmpty(user) || StringUtils.isNullOrEmpty(password)) {
      throw new RSBException("SharePoint Exception", "The user, password, or site URL cannot be empty.");
    }
    java.net.URI site = java.net.URI.create(siteUrl);
    String root = site.getScheme() + "://" + site.getRawAuthority();
    String environment = AzureEndpoints.environmentFromHost(site.getHost());
    if (StringUtils.isNullOrEmpty(sts)) {
      sts = AzureEndpoints.rst2Url(environment);
    }
    String credential = "<wsse:UsernameToken wsu:Id=\"user\"><wsse:Username>" + DocumentNode.escapeXml(user) + "</wsse:Username><wsse:Password>"
        + DocumentNode.escapeXml(password) + "</wsse:Password></wsse:UsernameToken>";
    if (sso) {
      RSBItem credentials = ItemFactory.create();
      credentials.setAttr("user", user);
      credentials.setAttr("password", password);
      credential = WsTrustClient.requestAssertion(credentials, settings, environment, ssoDomain);
      if (StringUtils.isNullOrEmpty(credential)) {
        throw new RSBException("SharePoint Exception", "The federation service of " + user + " issued no SAML assertion.");
      }
    }
    Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    StringBuilder rst = new StringBuilder();
    rst.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"")
        .append(" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"")
        .append(" xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\"")
        .append(" xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><S:Header>")
        .append("<wsa:Action S:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</wsa:Action>")
        .append("<wsa:To S:mustUnderstand=\"1\">").append(DocumentNode.escapeXml(sts)).append("</wsa:To>")
        .append("<wsse:Security>").append(credential).append("<wsu:Timestamp Id=\"Timestamp\"><wsu:Created>").append(now).append("</wsu:Created><wsu:Expires>").append(now.plus(5, ChronoUnit.MINUTES))
        .append("</wsu:Expires></wsu:Timestamp></wsse:Security></S:Header><S:Body><wst:RequestSecurityToken Id=\"RST0\">")
        .append("<wst:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</wst:RequestType><wsp:AppliesTo><wsa:EndpointReference><wsa:Address>")
        .append(DocumentNode.escapeXml(root)).append("</wsa:Address></wsa:EndpointReference></wsp:AppliesTo>")
        .append("<wsp:PolicyReference URI=\"MBI\"></wsp:PolicyReference></wst:RequestSecurityToken></S:Body></S:Envelope>");
    String answer = WsTrustClient.post(settings, sts, "application/soap+xml; charset=utf-8", rst.toString());
    String token = element(answer, "BinarySecurityToken");
    if (StringUtils.isNullOrEmpty(token)) {
      String reason = element(answer, "Text");
      String detail = element(answer, "text");
      throw new RSBException("SharePoint Exception", "The security token service refused the sign-in: "
          + StringUtils.defaultIfEmpty(reason, "no security token") + (StringUtils.isNullOrEmpty(detail) ? "" : " (" + detail + ")"));
    }
    RSBItem request = ItemFactory.create(settings);
    request.clearAttrs("authscheme");
    request.setAttr(HttpConnectionProperties.FOLLOW_REDIRECTS, "false");
    ConnectionItem item = new ConnectionItem(request);
    item.setUrl(siteUrl + (siteUrl.endsWith("/") ? "" : "/") + "_forms/default.aspx?wa=wsignin1.0");
    item.setContentType("application/x-www-form-urlencoded");
    HttpSession session = new HttpSession(item);
    session.setBody(token);
    new HttpExecutor().post(session);
    StringBuilder cookies = new StringBuilder();
    for (java.util.Map.Entry<String, String> cookie : session.getCookies().entrySet()) {
      cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
    }
    if (cookies.length() == 0) {
      throw new RSBException("SharePoint Exception", "The site " + siteUrl + " set no security cookies for the security token.");
    }
    return new String[] {cookies.toString(), element(answer, "Expires")};
  }

  /**
   * The text of the last element of the name (any prefix) in the answer; "" when there is none.
   */
  private static String element(String xml, String name) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(\\w+:)?" + name + "\\b[^>]*>([^<]*)</").matcher(xml);
    String found = "";
    while (m.find()) {
      found = m.group(2).trim();
    }
    return found.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }
}
