package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Signs in to Okta for the AWS application whose embed link is SSOLoginURL: the user's name and
 * password go to the organisation's authentication API (/api/v1/authn), whose session token opens
 * the application's link (?onetimetoken=), and the page that answers carries the SAML response.
 */
public class OktaSamlSource implements SamlAssertionProvider {
	private final ConnectionProperties props;

	public OktaSamlSource(ConnectionProperties props) {
		this.props = props;
	}

	@Override
	public String getSamlResponse(RSBContext context) throws RSBException {
		String loginUrl = props.get("SSOLoginURL");
		if (StringUtils.isNullOrEmpty(loginUrl)) {
			throw new RSBException("[Okta]", "The SSOLoginURL (the Okta application's embed link) must be specified.");
		}
		ConnectionItem connection = AppAttributeUtil.createConnection(props);
		connection.setUrl(SsoSettings.baseUrl(loginUrl) + "/api/v1/authn");
		connection.setContentType("application/json");
		connection.setAccept("application/json");
		HttpSession session = new HttpSession(connection);
		session.setBody("{\"username\":" + JsonReader.quote(SsoSettings.getUser(props, null)) + ",\"password\":" + JsonReader.quote(SsoSettings.getPassword(props, null)) + "}");
		JsonReader reader = new JsonReader();
		reader.setInput(new HttpExecutor().post(session));
		String sessionToken = null;
		for (DocumentNode node : reader.parse().getChildren()) {
			if (node.getName().equals("sessionToken")) {
				sessionToken = node.getText();
			}
		}
		if (StringUtils.isNullOrEmpty(sessionToken)) {
			throw new RSBException("[Okta]", "Okta gave no session token; the sign-in needs a further factor.");
		}
		connection = AppAttributeUtil.createConnection(props);
		connection.setUrl(loginUrl + (loginUrl.indexOf('?') < 0 ? "?" : "&") + "onetimetoken=" + StringUtils.urlEncode(sessionToken, true));
		return SsoSettings.extractSamlResponse(new HttpExecutor().get(new HttpSession(connection)));
	}
}
