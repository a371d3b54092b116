package NorriTix;

import rssbus.RSBException;

/**
 * The single sign-on settings of an AWS connection.
 */
public class SsoSettings {
	private SsoSettings() {}

	/**
	 * The sign-on the AuthScheme names, with or without its "Aws" prefix (AwsOkta, Okta, AwsADFS,
	 * ADFS, AzureAD, AwsAzureAD, PingFederate, AwsPingFederate); NONE for any other scheme.
	 */
	public static AuthType getAuthType(ConnectionProperties props) throws RSBException {
		String scheme = StringUtils.defaultIfEmpty(props.get("AuthScheme"), "").toLowerCase();
		if (scheme.startsWith("aws")) {
			scheme = scheme.substring(3);
		}
		switch (scheme) {
			case "okta":
				return AuthType.OKTA;
			case "adfs":
				return AuthType.ADFS;
			case "azuread":
				return AuthType.AZURE_AD;
			case "pingfederate":
				return AuthType.PING_FEDERATE;
			default:
				return AuthType.NONE;
		}
	}
}
