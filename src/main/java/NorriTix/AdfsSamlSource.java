package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Signs in to ADFS by its forms sign-in for a relying party: the user's name and password are
 * posted to IdpInitiatedSignOn.aspx?loginToRp=RP at the host of SSOLoginURL, and the page that
 * answers carries the SAML response, or the message of a refused sign-in (errorText).
 */
public class AdfsSamlSource implements SamlAssertionProvider {
	private final ConnectionProperties props;
	private final String relyingParty;

	public AdfsSamlSource(ConnectionProperties props, String relyingParty) {
		this.props = props;
		this.relyingParty = relyingParty;
	}

	@Override
	public String getSamlResponse(RSBContext context) throws RSBException {
		String loginUrl = props.get("SSOLoginURL");
		if (StringUtils.isNullOrEmpty(loginUrl)) {
			throw new RSBException("[ADFS]", "The SSOLoginURL (the ADFS server) must be specified.");
		}
		ConnectionItem connection = AppAttributeUtil.createConnection(props);
		connection.setUrl(SsoSettings.baseUrl(loginUrl) + "/adfs/ls/IdpInitiatedSignOn.aspx?loginToRp=" + StringUtils.urlEncode(relyingParty, true));
		connection.setContentType("application/x-www-form-urlencoded");
		HttpSession session = new HttpSession(connection);
		session.setBody(SsoSettings.formBody("UserName", SsoSettings.getUser(props, null), "Password", SsoSettings.getPassword(props, null), "AuthMethod", "FormsAuthentication"));
		String page = new HttpExecutor().post(session);
		String samlResponse = SsoSettings.extractSamlResponse(page);
		java.util.regex.Matcher error = java.util.regex.Pattern.compile("id=\"errorText\"[^>]*>([^<]+)<").matcher(page);
		if (samlResponse == null && error.find()) {
			throw new RSBException("[ADFS]", StringUtils.htmlDecode(error.group(1)).trim());
		}
		return samlResponse;
	}
}
