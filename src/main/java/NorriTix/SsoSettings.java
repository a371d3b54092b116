package NorriTix;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The single sign-on settings of an AWS connection: the identity provider the AuthScheme names,
 * the entries of SSOProperties (an instance), the user and password, and the SAML response of a
 * provider's page.
 */
public class SsoSettings {
	private SsoSettings() {}

	/**
	 * The sign-on the AuthScheme names, with or without its "Aws" prefix (AwsOkta, Okta, AwsADFS,
	 * ADFS, AzureAD, AwsAzureAD, PingFederate, AwsPingFederate, OneLogin, AwsOneLogin); NONE for
	 * any other scheme.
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
			case "onelogin":
				return AuthType.ONELOGIN;
			default:
				return AuthType.NONE;
		}
	}

	private final Hashtable<String, String> entries = new Hashtable<String, String>();

	/**
	 * The entries of SSOProperties ("name=value;..."): the identity provider's own settings.
	 */
	public static SsoSettings getSsoProperties(ConnectionProperties props) {
		SsoSettings settings = new SsoSettings();
		String text = props.get("SSOProperties");
		if (!StringUtils.isNullOrEmpty(text)) {
			for (Object entry : AppAttributeUtil.parseAttributes(text).entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
				settings.entries.put(((String) e.getKey()).toLowerCase(), (String) e.getValue());
			}
		}
		return settings;
	}

	/**
	 * The entry of the name, in any case; null when there is none.
	 */
	public String get(String name) {
		return entries.get(name.toLowerCase());
	}

	/**
	 * Sets each entry of SSOProperties on the item of the sign-in where the item has no value of
	 * that name (the connection's own settings, such as the AWS Region, stay).
	 */
	public static void applySsoProperties(ConnectionProperties props, RSBItem item) throws RSBException {
		for (Map.Entry<String, String> e : getSsoProperties(props).entries.entrySet()) {
			if (StringUtils.isNullOrEmpty(item.getAttr(e.getKey()))) {
				item.setAttr(e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * The identity provider's name in messages.
	 */
	public static String getProviderName(AuthType authType) {
		switch (authType) {
			case OKTA:
				return "Okta";
			case ADFS:
				return "ADFS";
			case AZURE_AD:
				return "AzureAD";
			case PING_FEDERATE:
				return "PingFederate";
			case ONELOGIN:
				return "OneLogin";
			default:
				return authType.toString();
		}
	}

	/**
	 * The user of the identity provider: the User of the SSO settings (when given), else SSOUser,
	 * else User.
	 */
	public static String getUser(ConnectionProperties props, SsoSettings settings) {
		return StringUtils.defaultIfEmpty(settings == null ? null : settings.get("User"), StringUtils.defaultIfEmpty(props.get("SSOUser"), props.get("User")));
	}

	/**
	 * The password of the identity provider: the Password of the SSO settings (when given), else
	 * SSOPassword, else Password.
	 */
	public static String getPassword(ConnectionProperties props, SsoSettings settings) {
		return StringUtils.defaultIfEmpty(settings == null ? null : settings.get("Password"), StringUtils.defaultIfEmpty(props.get("SSOPassword"), props.get("Password")));
	}

	/**
	 * The value of the SAMLResponse field of the HTML form an identity provider answers with (it
	 * posts the assertion on to the service), entities decoded; null when the page has none.
	 */
	public static String extractSamlResponse(String html) {
		Matcher input = Pattern.compile("<input[^>]*name=[\"']SAMLResponse[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(html == null ? "" : html);
		if (!input.find()) {
			return null;
		}
		Matcher value = Pattern.compile("value=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(input.group());
		return value.find() ? StringUtils.htmlDecode(value.group(1)) : null;
	}

	/**
	 * The scheme, host and port of a URL, without the path.
	 */
	public static String baseUrl(String url) throws RSBException {
		try {
			java.net.URL u = new java.net.URL(url);
			return u.getProtocol() + "://" + u.getHost() + (u.getPort() < 0 ? "" : ":" + u.getPort());
		} catch (java.net.MalformedURLException ex) {
			throw new RSBException("500", "The SSO login URL is not a URL: " + url);
		}
	}

	/**
	 * A form body (application/x-www-form-urlencoded) of name/value pairs.
	 */
	public static String formBody(String... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(StringUtils.urlEncode(pairs[i], true)).append('=').append(StringUtils.urlEncode(StringUtils.defaultIfEmpty(pairs[i + 1], ""), true));
		}
		return sb.toString();
	}
}
