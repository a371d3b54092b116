/*
 * Fills an RSBItem with AWS credential attributes taken from connection properties and,
 * optionally, a profile in an AWS shared credentials file, then picks one of three paths: EC2
 * instance roles, SAML single sign-on (Okta, ADFS, Azure AD, PingFederate, OneLogin) or static
 * keys. Temporary credentials fetched by the EC2 path, the SAML path or fetchRoleCredentials are
 * cached in the connection properties under the _accesskey, _secretkey, _sessiontoken and _expires
 * keys. Later calls to applyCredentialsFile reuse the cache until credentialsExpiringSoon reports
 * fewer than 120 seconds left. The cached keys replace the item's keys unless
 * UseOriginalCredentials is true. EC2 refreshes are serialized on the static LOCK.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class AwsCredentials {
	/**
	 * Copied under their own names, with a non-empty profile setting winning over the connection
	 * property.
	 */
	private static final String passthroughProperties[] = {"MfaSerialNumber","MfaToken","TemporaryTokenDuration","AwsExternalId","PageSize","Timeout","Location","hidingrequest","hidingreponse"};
	/**
	 * Each name is tried first as the AWS-prefixed connection property (for example AWSAccessKey)
	 * and, only if that leaves the item attribute empty, as the bare name from the profile and
	 * then the connection properties.
	 */
	private static final String credentialProperties[] = {"AccessKey", "SecretKey", "Region", "RoleARN", "PrincipalARN", "UseVirtualHosting"};
	public static final String ACCESS_KEY_NAME = "_accesskey";
	public static final String SECRET_KEY_NAME = "_secretkey";
	public static final String SESSION_TOKEN_NAME = "_sessiontoken";
	public static final String EXPIRES_NAME = "_expires";
	/**
	 * Filled by position: {0} access key, {1} secret key, {2} session token and {3} expiration,
	 * giving "_accesskey=A;_secretkey=S;_sessiontoken=T;_expires=E".
	 */
	private static final String CREDENTIALS_TEMPLATE = ACCESS_KEY_NAME + "={0};" + SECRET_KEY_NAME + "={1};" + SESSION_TOKEN_NAME + "={2};" + EXPIRES_NAME + "={3}";
	/**
	 * Static, so every connection in the JVM shares one lock for EC2 credential refreshes.
	 */
	static Object LOCK = new Object();

	/**
	 * App attributes are applied first, so the credential logic that follows can overwrite any
	 * attribute they set.
	 */
	public static void applyCredentials(RSBItem item, ConnectionProperties connectionProperties) throws RSBException {
		AppAttributeUtil.applyAttributes(item, connectionProperties);
		applyCredentialsFile(item, connectionProperties);
	}

	public static void applyCredentialsFile(RSBItem item, ConnectionProperties props) throws RSBException {
		String credentialsFile = null;
		AwsCredentialsReader.Profile profile = null;
		credentialsFile = props.get("AWSCredentialsFile");
		// The default path is built only when no file is configured and the auth scheme names the
		// credentials file; a home of "/home/a" gives "/home/a/.aws/credentials", while
		// "C:\Users\a", which has no forward slash, gives "C:\Users\a\.aws\credentials".
		if (StringUtils.isNullOrEmpty(credentialsFile) && StringUtils.equalsIgnoreCase(props.get("authscheme"), "AWSCredentialsFile")) {
			credentialsFile = System.getProperty("user.home");
			if (!StringUtils.isNullOrEmpty(credentialsFile)) {
				if (credentialsFile.indexOf("/")>-1) credentialsFile = credentialsFile + (credentialsFile.endsWith("/")?"":"/") + ".aws/credentials";
				else credentialsFile = credentialsFile + (credentialsFile.endsWith("\\")?"":"\\") + ".aws\\credentials";
			}
		}
		if (!StringUtils.isNullOrEmpty(credentialsFile)) {
			// A named profile that is missing from the file is an error; it does not fall back to
			// the connection properties.
			String credentialsProfile = StringUtils.defaultIfEmpty(props.get("AWSCredentialsFileProfile"), "default");
			AwsCredentialsReader reader = new AwsCredentialsReader(credentialsFile);
			if (!reader.getProfiles().containsKey(credentialsProfile)) {
				throw new RSBException("AmazonadoUtilsV2", "Couldn't find any configurations for profile [" + credentialsProfile + "].");
			}
			profile = reader.getProfiles().get(credentialsProfile);
		}
		for (String credentialProperty : credentialProperties) {
			// Passing a null profile makes this lookup read the AWS-prefixed name from the
			// connection properties only.
			copyAttributeAs(props, null, item, "AWS" + credentialProperty, credentialProperty);
			if (!StringUtils.isNullOrEmpty(item.getAttr(credentialProperty))) continue;
			copyAttributeAs(props, profile, item, credentialProperty, credentialProperty);
		}
		// The loop above has already copied AWSRegion into Region; this restores a separately set
		// Region when AWSRegion holds the NORTHERNVIRGINIA value.
		if (!StringUtils.isNullOrEmpty(props.get("AWSRegion")) && StringUtils.equalsIgnoreCase(props.get("AWSRegion"), "NORTHERNVIRGINIA") && !StringUtils.isNullOrEmpty(props.get("Region"))) {
			item.setAttr("Region", props.get("Region"));
		}
		for (String propName : passthroughProperties) {
			copyAttribute(props, profile, item, propName);
		}
		StringUtils.setResponseMatchRules(item, new String[0], new String[0], new String[]{"/json/__type"}, new String[]{"ExpiredTokenException"}, "CONTAINS");
		AuthType authType = SsoSettings.getAuthType(props);
		// Read from the item, so the value can come from the app attributes applied earlier.
		boolean useOriginalCredentials = StringUtils.toBoolean(item.getAttr("UseOriginalCredentials"), false);
		// A profile's UseEC2Roles setting overrides the connection property. The instance role is
		// queried only when original credentials are forced or no session token is cached;
		// otherwise the cached keys are applied at the end of this method.
		if (StringUtils.equalsIgnoreCase(props.get("authscheme"), "AwsEC2Roles") || getCredentialFlag(props, profile, "UseEC2Roles", false)) {
			boolean nullSessionToken = StringUtils.isNullOrEmpty(props.get("_sessiontoken"));
			if (useOriginalCredentials || nullSessionToken) {
				item.setAttr("Ec2Credentials", "true");
				ensureEc2Credentials(props, item);
			}
		} else if (authType == AuthType.OKTA || authType == AuthType.ADFS || authType == AuthType.AZURE_AD || authType == AuthType.PING_FEDERATE || authType == AuthType.ONELOGIN) {
			if (!StringUtils.isNullOrEmpty(getCredentialValue(props, profile, "TemporaryTokenDuration"))) {
				item.setAttr("Duration", getCredentialValue(props, profile, "TemporaryTokenDuration"));
			}
			// RoleArn mirrors RoleARN from the credential loop under the attribute name the role
			// request reads.
			item.setAttr("RoleArn", item.getAttr("RoleARN"));
			item.setAttr("TemporaryCredentials", "true");
			ensureSamlCredentials(props, item);
		} else {
			// A missing AccessKey falls back to the user property and a missing SecretKey to
			// password; if both sources are empty, connecting fails.
			if (StringUtils.isNullOrEmpty(item.getAttr("AccessKey")) && !StringUtils.isNullOrEmpty(props.get("user"))) {
				item.setAttr("AccessKey", props.get("user"));
			} else if (StringUtils.isNullOrEmpty(item.getAttr("AccessKey"))) {
				throw ExceptionFactory.create("Connection Exception", "An Access Key must be specified.", new Object[0]);
			}
			if (StringUtils.isNullOrEmpty(item.getAttr("SecretKey")) && !StringUtils.isNullOrEmpty(props.get("password"))) {
				item.setAttr("SecretKey", props.get("password"));
			} else if (StringUtils.isNullOrEmpty(item.getAttr("SecretKey"))) {
				throw ExceptionFactory.create("Connection Exception", "A Secret Key must be specified.", new Object[0]);
			}
			// SecurityToken takes precedence over AwsSessionToken, and either one marks the
			// credentials as temporary. MFA settings and the token duration are passed on only
			// when neither token is present.
			if (!StringUtils.isNullOrEmpty(getCredentialValue(props, profile, "SecurityToken"))) {
				item.setAttr("SecurityToken", getCredentialValue(props, profile, "SecurityToken"));
				item.setAttr("TemporaryCredentials", "true");
			} else if (!StringUtils.isNullOrEmpty(props.get("AwsSessionToken"))) {
				item.setAttr("SecurityToken", getCredentialValue(props, profile, "AwsSessionToken"));
				item.setAttr("TemporaryCredentials", "true");
			} else {
				if (!StringUtils.isNullOrEmpty(getCredentialValue(props, profile, "MfaSerialNumber"))) {
					item.setAttr("MfaSerial", getCredentialValue(props, profile, "MfaSerialNumber"));
				}
				if (!StringUtils.isNullOrEmpty(getCredentialValue(props, profile, "MfaToken"))) {
					item.setAttr("MfaToken", getCredentialValue(props, profile, "MfaToken"));
				}
				if (!StringUtils.isNullOrEmpty(getCredentialValue(props, profile, "TemporaryTokenDuration"))) {
					item.setAttr("Duration", getCredentialValue(props, profile, "TemporaryTokenDuration"));
				}
			}
		}
		if (!StringUtils.isNullOrEmpty(props.get("_role_session_name"))) {
			item.setAttr("_role_session_name", props.get("_role_session_name"));
		}
		// Cached temporary credentials, from a role, EC2 or SAML fetch, replace whatever keys were
		// set above, so later requests sign with them until UseOriginalCredentials is set.
		if (!useOriginalCredentials) {
			if (!StringUtils.isNullOrEmpty(props.get("_accesskey"))) {
				item.setAttr("AccessKey", props.get("_accesskey"));
			}
			if (!StringUtils.isNullOrEmpty(props.get("_secretkey"))) {
				item.setAttr("SecretKey", props.get("_secretkey"));
			}
			if (!StringUtils.isNullOrEmpty(props.get("_sessiontoken"))) {
				item.setAttr("SecurityToken", props.get("_sessiontoken"));
			}
		}
	}

	/**
	 * A profile setting that exists wins even when empty, because the check is against null only.
	 */
	private static String getCredentialValue(ConnectionProperties props, AwsCredentialsReader.Profile profile, String key) {
		return profile!=null && profile.getSetting(key)!=null ? profile.getSetting(key) : props.get(key);
	}

	/**
	 * Same precedence as getCredentialValue; the profile text is parsed with defaultValue used as
	 * the fallback.
	 */
	private static boolean getCredentialFlag(ConnectionProperties props, AwsCredentialsReader.Profile profile, String key, boolean defaultValue) throws RSBException {
		return profile!=null && profile.getSetting(key)!=null ? StringUtils.toBoolean(profile.getSetting(key), defaultValue) : props.getBoolean(key, defaultValue);
	}

	private static void copyAttribute(ConnectionProperties settings, AwsCredentialsReader.Profile profile, RSBItem item, String attrName) throws RSBException {
		copyAttributeAs(settings, profile, item, attrName, attrName);
	}

	/**
	 * Unlike getCredentialValue, an empty profile setting falls through to the connection
	 * property. When both are empty nothing is written, so any earlier value on the item stays.
	 */
	private static void copyAttributeAs(ConnectionProperties settings, AwsCredentialsReader.Profile profile, RSBItem item, String attrName, String targetAttrName) throws RSBException {
		if (profile != null && !StringUtils.isNullOrEmpty(profile.getSetting(attrName))) {
			item.setAttr(targetAttrName, profile.getSetting(attrName));
		} else if (!StringUtils.isNullOrEmpty(settings.get(attrName))) {
			item.setAttr(targetAttrName, settings.get(attrName));
		}
	}

	private static void ensureEc2Credentials(ConnectionProperties props, RSBItem item) throws RSBException {
		// The check is repeated inside the lock, so threads that were waiting while another thread
		// refreshed reuse its result instead of fetching again.
		if (credentialsExpiringSoon(props)) {
			Object lock = LOCK;
			synchronized (lock) {
				if (credentialsExpiringSoon(props)) {
					// Keep-alive is turned off for the fetch and restored only if it had a value;
					// an originally empty setting is left as "false".
					String originalUseHttpKeepAlive = item.getAttr("usehttpkeepalive");
					item.setAttr("usehttpkeepalive", "false");
					Ec2CredentialsFetcher credentialsFetcher = new Ec2CredentialsFetcher();
					credentialsFetcher.fetch(item);
					if (!StringUtils.isNullOrEmpty(originalUseHttpKeepAlive)) {
						item.setAttr("usehttpkeepalive", originalUseHttpKeepAlive);
					}
					// The session token is what decides success; without it nothing is cached.
					if (StringUtils.isNullOrEmpty(credentialsFetcher.getSessionToken())) {
						throw ExceptionFactory.create("500", ExceptionFactory.format("Unable to get Amazon EC2 credentials. Please make sure a Role is configured."), new Object[0]);
					}
					props.setObject("_accesskey", credentialsFetcher.getAccessKey());
					props.setObject("_secretkey", credentialsFetcher.getSecretKey());
					props.setObject("_sessiontoken", credentialsFetcher.getSessionToken());
					props.setObject("_expires", credentialsFetcher.getExpiration());
				}
			}
		}
		// Runs whether or not a refresh happened, so the item always receives the current cached
		// keys.
		item.setAttr("AccessKey", props.get("_accesskey"));
		item.setAttr("SecretKey", props.get("_secretkey"));
		item.setAttr("SecurityToken", props.get("_sessiontoken"));
	}

	/**
	 * Returns false for the root-key, Okta and ADFS schemes and for any SSO type; a failed SSO
	 * lookup is ignored and treated as no SSO. With both MFA values set the result is true;
	 * otherwise it is true only when AWSRoleARN or RoleARN is set, so a serial number with no
	 * token and no role gives false.
	 */
	public static boolean usesRoleAuth(ConnectionProperties props) {
		String authscheme = StringUtils.defaultIfEmpty(props.get("AuthScheme"), "").toLowerCase();
		if ("awsrootkeys".equals(authscheme) || "awsokta".equals(authscheme) || "awsadfs".equals(authscheme)) {
			return false;
		}
		try {
			if (SsoSettings.getAuthType(props) != AuthType.NONE) {
				return false;
			}
		}
		catch (RSBException e) {}
		return StringUtils.isNullOrEmpty(props.get("MfaSerialNumber")) || StringUtils.isNullOrEmpty(props.get("MfaToken")) ? !StringUtils.isNullOrEmpty(StringUtils.defaultIfEmpty(props.get("AWSRoleARN"), props.get("RoleARN"))) : true;
	}

	/**
	 * EC2 roles and any SSOProperties value both rule out MFA; otherwise the serial number and the
	 * token are both required.
	 */
	public static boolean isMfaAuth(ConnectionProperties props) {
		if (StringUtils.equalsIgnoreCase(props.get("authscheme"), "AwsEC2Roles") || props.getBoolean("UseEC2Roles", false)) {
			return false;
		}
		if (!StringUtils.isNullOrEmpty(props.get("SSOProperties"))) return false;
		return !StringUtils.isNullOrEmpty(props.get("MfaSerialNumber")) && !StringUtils.isNullOrEmpty(props.get("MfaToken"));
	}

	/**
	 * Uses AssumeRole when a role ARN is set and GetSessionToken otherwise. The first returned
	 * item's credentials are cached in the properties and pushed as an output item. An expiration
	 * 3,600,000 ms ahead, for example, gives credentialsexpiresin 3600. An empty result raises an
	 * error naming the role.
	 */
	public static void fetchRoleCredentials(RSBContext context, ConnectionProperties props, RSBItem item) throws RSBException {
		String arn = StringUtils.defaultIfEmpty(props.get("AWSRoleARN"), props.get("RoleARN"));
		item.setAttr("RoleArn", arn);
		item.setAttr("TemporaryCredentials", "true");
		RSBOperation op = new GetSessionTokenOperation();
		if (!StringUtils.isNullOrEmpty(arn)) {
			op = new AssumeRoleOperation();
		}
		RSBItem[] items = context.getFeed(op, item);
		if (items.length > 0) {
			String accessKey = items[0].getAttr("accesskeyid");
			String secretKey = items[0].getAttr("secretaccesskey");
			String sessionToken = items[0].getAttr("sessiontoken");
			String expiresStr = items[0].getAttr("expiration");
			props.setObject("_accesskey", accessKey);
			props.setObject("_secretkey", secretKey);
			props.setObject("_sessiontoken", sessionToken);
			props.setObject("_expires", expiresStr);
			if (!StringUtils.isNullOrEmpty(expiresStr)) {
				DateConverter expires = DateConverter.parse(expiresStr, "yyyy-MM-dd'T'HH:mm:ss.fffZ");
				DateConverter now = DateConverter.now();
				long remainingSeconds = (expires.getTime() - now.getTime()) / 1000;
				context.getOutputItem().setAttr("credentialsexpiresin", remainingSeconds + "");
			}
			context.getOutputItem().setAttr("credentialstoken", ExceptionFactory.format(CREDENTIALS_TEMPLATE, (Object[]) new String[]{accessKey, secretKey, sessionToken, expiresStr}));
			context.pushItem();
		} else {
			throw ExceptionFactory.create("500", ExceptionFactory.format("Unable to retrieve temporary credentials with Role: [{0}]."), new Object[]{arn});
		}
	}

	private static void ensureSamlCredentials(ConnectionProperties props, RSBItem item) throws RSBException {
		// Nothing is requested while the cached credentials have at least 120 seconds left; the
		// item then just receives the cached keys.
		if (credentialsExpiringSoon(props)) {
			SsoSettings.applySsoProperties(props, item);
			AuthType authType = SsoSettings.getAuthType(props);
			String samlResponse = null;
			if (authType == AuthType.OKTA) {
				samlResponse = new OktaSamlSource(props).getSamlResponse(null);
			} else if (authType == AuthType.ADFS) {
				samlResponse = new AdfsSamlSource(props, "urn:amazon:webservices").getSamlResponse(null);
			} else if (authType == AuthType.AZURE_AD) {
				// For Azure AD the token already on the item is used as the SAML assertion, with
				// no request to the identity provider.
				String token = StringUtils.defaultIfEmpty(item.getAttr("Token"), item.getAttr("OAuthAccessToken"));
				samlResponse = token;
			} else if (authType == AuthType.PING_FEDERATE) {
				String exchangeUrl = props.get("SSOExchangeUrl");
				samlResponse = new PingFederateSamlSource(props, exchangeUrl).getSamlResponse(null);
			} else if (authType == AuthType.ONELOGIN) {
				samlResponse = new OneLoginSsoClient(props).getSamlResponse(null);
			}
			if (StringUtils.isNullOrEmpty(samlResponse)) {
				throw ExceptionFactory.create("500", ExceptionFactory.format("Unable to retrieve the SAML response from the {0} identity provider."), new Object[]{SsoSettings.getProviderName(authType)});
			}
			item.setAttr("SamlAssertion", samlResponse);

			// The assertion is decoded from Base64 and must hold exactly one usable role/principal
			// pair; any other count raises an error asking for both ARNs to be set.
			if (StringUtils.isNullOrEmpty(item.getAttr("RoleARN")) || StringUtils.isNullOrEmpty(item.getAttr("PrincipalARN"))) {
				if (props.getLogger() != null) {
					props.getLogger().log(5, "", "The AWSPrincipalARN or AWSRoleARN connection property is empty. Trying to extract them from the SAML response.");
				}
				Vector<String[]> rolePrincipals = parseSamlRoles(StringUtils.decodeBase64(samlResponse));
				if (rolePrincipals.size() == 1) {
					item.setAttr("RoleARN", (rolePrincipals.get(0))[0]);
					item.setAttr("PrincipalARN", (rolePrincipals.get(0))[1]);
				} else {
					if (props.getLogger() != null) {
						props.getLogger().log(5, "", "Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually.");
					}
					throw new RSBException("AmazonAdoUtilsV2", "Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually.");
				}
			}

			// The fetcher reads SamlAssertion, RoleARN and PrincipalARN from the item, so the
			// steps above must complete first.
			RoleCredentialsFetcher credentialsFetcher = new RoleCredentialsFetcher();
			credentialsFetcher.fetch(props, item);

			if (StringUtils.isNullOrEmpty(credentialsFetcher.getSessionToken())) {
				throw ExceptionFactory.create("500", ExceptionFactory.format("Unable to retrieve temporary credentials with Role: [{0}]."), new Object[] { item.getAttr("RoleARN") });
			}
			props.setObject("_accesskey", credentialsFetcher.getAccessKey());
			props.setObject("_secretkey", credentialsFetcher.getSecretKey());
			props.setObject("_sessiontoken", credentialsFetcher.getSessionToken());
			props.setObject("_expires", credentialsFetcher.getExpiration());
		}
		item.setAttr("AccessKey", props.get("_accesskey"));
		item.setAttr("SecretKey", props.get("_secretkey"));
		item.setAttr("SecurityToken", props.get("_sessiontoken"));
	}

	/**
	 * True when no expiration is cached or fewer than 120 seconds remain.
	 */
	private static boolean credentialsExpiringSoon(ConnectionProperties props) throws RSBException {
		boolean credentialsExpiringSoon = false;
		if (!StringUtils.isNullOrEmpty(props.get("_expires"))) {
			DateConverter expires = DateConverter.parse(props.get("_expires"), "yyyy-MM-dd'T'HH:mm:ssZ");
			DateConverter now = DateConverter.now();
			// Integer division truncates, so 119.9 seconds left counts as 119; an already past
			// expiration gives a negative number and also counts as expiring. For example, expires
			// 10:00:00Z at now 09:58:30Z gives 90, which is below 120.
			long remainingSeconds = (expires.getTime() - now.getTime()) / 1000;

			if (remainingSeconds < 120L) {
				credentialsExpiringSoon = true;
			}
		} else {
			credentialsExpiringSoon = true;
		}
		return credentialsExpiringSoon;
	}


	// Collects the role/principal ARN pairs of the SAML Role attribute, role ARN first.
	private static Vector<String[]> parseSamlRoles(String samlResponse) throws RSBException {
		Vector<String[]> rolePrincipals = new Vector();
		XmlParser xmlParser = new XmlParser(null);
		xmlParser.load(samlResponse);

		// The first AttributeStatement child whose Name attribute equals the AWS Role URI
		// (ignoring case) is selected. The XPath child indexes are 1-based, hence the +1 on each
		// loop counter.
		if (!xmlParser.hasXPath("/samlp:Response/Assertion/AttributeStatement")) {
			throw new RSBException("AmazonAdoUtilsV2", "Getting Arn is failed. The XPath is not found. XPath:/samlp:Response/Assertion/AttributeStatement.");
		}
		xmlParser.setXPath("/samlp:Response/Assertion/AttributeStatement");
		int attributeStatementCount = xmlParser.getChildCount();
		boolean found = false;
		int index = 0;
		for (int iMap = 0; iMap < attributeStatementCount; iMap++) {
			xmlParser.setXPath("/samlp:Response/Assertion/AttributeStatement/[" + (iMap + 1) + "]");
			int attributeCount = xmlParser.getAttributeCount();
			for (int iRe = 0; iRe < attributeCount; iRe++) {
				if (StringUtils.equalsIgnoreCase("Name", xmlParser.getAttributeName(iRe)) && StringUtils.equalsIgnoreCase("https://aws.amazon.com/SAML/Attributes/Role", xmlParser.getAttributeValue(iRe))) {
					found = true;
					break;
				}
			}
			if (found) {
				index = iMap;
				break;
			}
		}
		if (!found) {
			throw new RSBException("AmazonAdoUtilsV2", "Getting Arn is failed. The Arn Attribute is not found.");
		}

		xmlParser.setXPath("/samlp:Response/Assertion/AttributeStatement/[" + (index + 1) + "]");
		int arnCount = xmlParser.getChildCount();
		// Each value must split on commas into exactly two parts, or parsing fails.
		for (int iReTry = 0; iReTry < arnCount; iReTry++) {
			xmlParser.setXPath("/samlp:Response/Assertion/AttributeStatement/[" + (index + 1) + "]" + "/[" + (iReTry + 1) + "]");
			String value = xmlParser.getText();
			String[] arns = StringUtils.split(value, false, ",");
			if (arns == null || arns.length != 2) {
				throw new RSBException("AmazonAdoUtilsV2", "Getting Arn is failed. The Arn format is incorrect. arns:" + value);
			}
			String[] rolePrincipal = null;
			// Either order is accepted and stored role first, so
			// "arn:...:saml-provider/P,arn:...:role/R" becomes {role, provider}. Values with
			// neither arrangement are skipped without error.
			if (arns[0].contains(":role") && arns[1].contains(":saml-provider")) {
				rolePrincipal = arns;
			}
			else if (arns[1].contains(":role") && arns[0].contains(":saml-provider")) {
				rolePrincipal = new String[] {arns[1], arns[0] };
			}
			if (rolePrincipal != null) {
				rolePrincipals.add(rolePrincipal);
			}
		}
		return rolePrincipals;
	}
}
