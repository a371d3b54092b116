package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads the temporary credentials of the role of the EC2 instance this runs on from the
 * instance metadata service (a session token first, IMDSv2): the role named under
 * iam/security-credentials/, then its AccessKeyId, SecretAccessKey, Token and Expiration.
 * The requests take the item's HTTP settings.
 */
public class Ec2CredentialsFetcher {
	private static final String METADATA_URL = "http://169.254.169.254/latest/";
	private String accessKey;
	private String secretKey;
	private String sessionToken;
	private String expiration;

	public void fetch(RSBItem item) throws RSBException {
		String token = request(item, "PUT", "api/token", "X-aws-ec2-metadata-token-ttl-seconds", "21600");
		String roles = request(item, "GET", "meta-data/iam/security-credentials/", "X-aws-ec2-metadata-token", token).trim();
		if (roles.isEmpty()) {
			return;
		}
		// The first role listed is the instance's.
		String role = roles.split("\\s+")[0];
		JsonReader reader = new JsonReader();
		reader.setInput(request(item, "GET", "meta-data/iam/security-credentials/" + role, "X-aws-ec2-metadata-token", token));
		for (DocumentNode node : reader.parse().getChildren()) {
			if (node.getName().equals("AccessKeyId")) {
				accessKey = node.getText();
			} else if (node.getName().equals("SecretAccessKey")) {
				secretKey = node.getText();
			} else if (node.getName().equals("Token")) {
				sessionToken = node.getText();
			} else if (node.getName().equals("Expiration")) {
				expiration = node.getText();
			}
		}
	}

	private static String request(RSBItem item, String method, String path, String header, String value) throws RSBException {
		ConnectionItem connection = new ConnectionItem(ItemFactory.create(item));
		connection.setUrl(METADATA_URL + path);
		connection.setHeader(header, value);
		return new HttpExecutor().execute(new HttpSession(connection), method);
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
