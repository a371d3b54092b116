package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Exchanges a SAML assertion for the temporary credentials of a role: STS AssumeRoleWithSAML
 * (unsigned, the assertion being the proof) with the item's RoleARN, PrincipalARN, SamlAssertion,
 * Duration and Region; then AccessKeyId, SecretAccessKey, SessionToken and Expiration of the
 * answer's Credentials. The request takes the item's HTTP settings.
 */
public class RoleCredentialsFetcher {
	private String accessKey;
	private String secretKey;
	private String sessionToken;
	private String expiration;

	public void fetch(ConnectionProperties props, RSBItem item) throws RSBException {
		String region = StringUtils.defaultIfEmpty(item.getAttr("Region"), "us-east-1");
		ConnectionItem connection = new ConnectionItem(ItemFactory.create(item));
		connection.setUrl("https://sts." + AwsSignatureUtils.getEndpointDomain(region) + "/");
		connection.setContentType("application/x-www-form-urlencoded");
		connection.setAuthorization(null);
		HttpSession session = new HttpSession(connection);
		session.setBody(SsoSettings.formBody("Action", "AssumeRoleWithSAML", "DurationSeconds", StringUtils.defaultIfEmpty(item.getAttr("Duration"), "3600").trim(),
				"PrincipalArn", item.getAttr("PrincipalARN"), "RoleArn", item.getAttr("RoleARN"), "SAMLAssertion", item.getAttr("SamlAssertion"), "Version", "2011-06-15"));
		XmlParser xml = new XmlParser(null);
		xml.load(new HttpExecutor().post(session));
		String path = "/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/";
		accessKey = text(xml, path + "AccessKeyId");
		secretKey = text(xml, path + "SecretAccessKey");
		sessionToken = text(xml, path + "SessionToken");
		expiration = text(xml, path + "Expiration");
	}

	private static String text(XmlParser xml, String xpath) throws RSBException {
		if (!xml.hasXPath(xpath)) {
			return null;
		}
		xml.setXPath(xpath);
		return xml.getText();
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getExpiration() {
		return expiration;
	}
}
