/*
 * Obtains an authentication token through three HTTP steps run by getToken. It fetches the SSO
 * cookie name, then logs in with the configured user to get an SSO token and its expiry. It then
 * sends a deflated, Base64-encoded SAML authentication request to the login URL with that token as
 * a cookie, and returns the SAML response taken from the reply. All three steps reuse one
 * ConnectionItem built from the item and change its URL, authorization and cookies in turn, so
 * they must run in this order. Cookies from the last request and the login expiry stay available
 * to callers.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class SamlAuthHandler implements AuthTokenProvider {

	private RSBContext context;
	private RSBItem item;
	private ConnectionItem connection;
	/**
	 * Replaced by the cookies of the SAML request's session each time getToken runs; empty until
	 * then.
	 */
	private Hashtable  cookies = new Hashtable();
	
	private long expiry;

	public SamlAuthHandler(RSBItem item, RSBContext context) throws RSBException {
		
		this.context = context;
		this.item = item;
		
		this.initConnection(item);
	}
	
	@Override
	public String getToken(RSBContext ctx) throws RSBException {

		// The cookie name is needed before the SAML request is built, and login supplies the token
		// value placed in that cookie.
		String cookieName = fetchCookieName();
		String ssoToken  = login();
		return StringUtils.normalize(buildAuthRequest(cookieName, ssoToken));
	}
	
	/**
	 * @return the cookies
	 */
	public Hashtable getCookies() {
		return cookies;
	}
	
	public long getExpiry() {
		return this.expiry;
	}
	
	private String buildAuthRequest(String cookieName, String ssoToken) throws RSBException {

		// build the SAML request
		String request = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"{0}\" Version=\"2.0\" IssueInstant=\"{1}\" Destination=\"{2}\" ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" AssertionConsumerServiceURL=\"{3}\"><saml:Issuer>{4}</saml:Issuer></samlp:AuthnRequest>";
		// Placeholder {n} takes element n of the array: {0} is the request ID, {1} the UTC issue
		// instant, {2} the SSO login URL, {3} the ACS URL, {4} the url attribute as issuer.
		request = StringUtils.formatPattern(
                request,
				new String[] {
					StringUtils.newId(),
					DateConverter.now().format("yyyy-MM-dd'T'HH:mm:ssZ"),
					item.getAttr("SSOLoginUrl"),
					item.getAttr("ACSUrl"),
					item.getAttr("url")
				});

		// encode the SAML request
		DeflateBuffer deflater = new DeflateBuffer();
		deflater.setMode(0);
		deflater.write(request);
		deflater.finish();
		// Base64 turns the deflated bytes into text; the result is URL encoded below before it
		// goes into the query string.
		request  = StringUtils.toBase64(deflater.toByteArray());

		String url  = item.getAttr("SSOLoginUrl") + "?SAMLRequest=" + StringUtils.encodeUrl(request);

		// request the SSO login URL, passing the SSO token as a cookie
		connection.setUrl(url);
		// Clears the authorization header set by the earlier steps, so this request carries only
		// the SSO cookie.
		connection.setAuthorization(null);
		connection.addCookie(cookieName, ssoToken);
		HttpSession session = new HttpSession(connection);

		String result =  new HttpExecutor().get(session);
		
		this.cookies = session.getCookies();
		
		return (SsoSettings.extractSamlResponse(result));
	}

	private String login() throws RSBException {

		JsonBuilder body = new JsonBuilder();

		body.put("/json/username", item.getAttr("SSOUser"), JsonValueType.STRING);
		body.put("/json/password", item.getAttr("SSOPassword"), JsonValueType.STRING);

		String objUrl = baseUrl(item.getAttr("SSOLoginUrl")) + "/crowd/rest/usermanagement/1/session";

		connection.setUrl(objUrl);
		connection.setAuthorization("Basic: " + StringUtils.toBase64((item.getAttr("AppName") + ":" + item.getAttr("AppPassword")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		HttpSession session = new HttpSession(connection);
		session.setBody(body.toString());

		String result =  new HttpExecutor().post(session);
		
		// A missing or non-numeric expiry-date makes parseLong throw NumberFormatException rather
		// than an RSBException.
		this.expiry = Long.parseLong(extractJsonAttr(result, "expiry-date"));
		
		return extractJsonAttr(result, "token");
	}

	private String fetchCookieName() throws RSBException {

		String objUrl = baseUrl(item.getAttr("SSOLoginUrl")) + "/crowd/rest/usermanagement/1/config/cookie";

		connection.setUrl(objUrl);
		connection.setAuthorization("Basic: " + StringUtils.toBase64((item.getAttr("AppName") + ":" + item.getAttr("AppPassword")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		HttpSession session = new HttpSession(connection);


		String result =  new HttpExecutor().get(session);

		return extractJsonAttr(result, "name");
	}

	private void initConnection(RSBItem item) throws RSBException {

		this.connection = new ConnectionItem(item);
		this.connection.setContentType("application/json");
		this.connection.setAccept("application/json");
	}

	private String extractJsonAttr(String body, String attrName) throws RSBException {

		ResultFormatter parser = new ResultFormatter(this.context);
		parser.setJsonInput(true);
		// The whole JSON body is read as records under /json, and only the first record's
		// attribute is returned.
		parser.addRepeatPath(null, "/json", true);
		parser.parse(body);

		RSBItem item = (RSBItem) parser.getItems().get(0);
		return item.getAttr(attrName);
	}


	private static String baseUrl(String url) throws RSBException
	{
		String baseUrl = "";
		try{
			FilePathInfo parss = new FilePathInfo(url);
			// Keeps only scheme, host and port; a parse failure is reported to the caller.
			baseUrl = parss.getScheme() + "://" + parss.getHost() + ":" + parss.getPort();
		}
		catch(Exception ex)
		{
			throw new RSBException("SAML", "SSOLoginUrl could not be parsed: " + url, ex);
		}

		return baseUrl;
	}

}
