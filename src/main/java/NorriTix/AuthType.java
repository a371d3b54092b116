package NorriTix;

/**
 * The single sign-on through which AWS temporary credentials are fetched, NONE for keys, roles and
 * credentials files (SsoSettings.getAuthType).
 */
public enum AuthType {
	NONE, OKTA, ADFS, AZURE_AD, PING_FEDERATE, ONELOGIN
}
