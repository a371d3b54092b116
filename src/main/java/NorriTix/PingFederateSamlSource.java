package NorriTix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Signs in to PingFederate at its IdP-initiated SSO address (the exchange URL, e.g.
 * /idp/startSSO.ping?PartnerSpId=urn:amazon:webservices; else SSOLoginURL): the login form it
 * answers with is posted back with the user's name and password (pf.username, pf.pass), and the
 * page that answers carries the SAML response.
 */
public class PingFederateSamlSource implements SamlAssertionProvider {
	private final ConnectionProperties props;
	private final String exchangeUrl;

	public PingFederateSamlSource(ConnectionProperties props, String exchangeUrl) {
		this.props = props;
		this.exchangeUrl = exchangeUrl;
	}

	@Override
	public String getSamlResponse(RSBContext context) throws RSBException {
		String url = StringUtils.defaultIfEmpty(exchangeUrl, props.get("SSOLoginURL"));
		if (StringUtils.isNullOrEmpty(url)) {
			throw new RSBException("[PingFederate]", "The SSOExchangeUrl or SSOLoginURL (PingFederate's SSO address) must be specified.");
		}
		ConnectionItem connection = AppAttributeUtil.createConnection(props);
		connection.setUrl(url);
		HttpSession session = new HttpSession(connection);
		String form = new HttpExecutor().get(session);
		Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(form);
		if (!action.find()) {
			return SsoSettings.extractSamlResponse(form);
		}
		try {
			connection.setUrl(new java.net.URL(new java.net.URL(url), StringUtils.htmlDecode(action.group(1))).toString());
		} catch (java.net.MalformedURLException ex) {
			throw new RSBException("[PingFederate]", "The login form's address is not a URL: " + action.group(1));
		}
		connection.setContentType("application/x-www-form-urlencoded");
		session.setBody(SsoSettings.formBody("pf.username", SsoSettings.getUser(props, null), "pf.pass", SsoSettings.getPassword(props, null), "pf.ok", "clicked"));
		return SsoSettings.extractSamlResponse(new HttpExecutor().post(session));
	}
}
