/*
 * Supplies Japanese text for a fixed set of English error messages. The English strings serve both
 * as constants and as lookup keys. format and createException pass the single shared instance to
 * MessageFormatter, so messages built through them can be translated.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

public class LocalizedMessages2 implements Localizer
{
	public static LocalizedMessages2 instance = new LocalizedMessages2();

	public static final String OAUTH_TOKEN_REQUIRED = "If you are using OAuth, you must provide the authtoken. If you are using client login, you must provide the email and password.";
	public static final String AUTH_FAILED = "Authentication failed. Reenter your credentials.";
	public static final String AUTH_FAILED_DETAIL = "Authentication failed: {0}";
	public static final String GOOGLE_SERVICE_REQUIRED = "The Google service type must be specified for client login.";
	public static final String OAUTH_CLIENT_REQUIRED = "Both the OAuth Client Id and Client Secret must be specified.";
	public static final String TOKEN_EXPIRED = "The token is expired. Tokens are valid for 3600 seconds.";
	public static final String JWT_NOT_SERVICE_ACCOUNT = "Expected JWT key to be for a service account. Got a {0} key instead.";
	public static final String JWT_FILE_INCOMPLETE = "The JWT key file must contain a type, a private_key and a client_email.";
	public static final String JWT_FILE_MULTIPLE_KEYS = "The JWT key file must have one key";

	/**
	 * Keyed by the English text. Only six constants have entries, so the three JWT messages are
	 * returned in English for every locale.
	 */
	private Hashtable<String, String> translations = null;

	protected LocalizedMessages2()
	{
		translations = new Hashtable<String, String>();
		translations.put(OAUTH_TOKEN_REQUIRED, "OAuthを使用する場合、authtokenを指定する必要があります。クライアントログインを使用する場合、Emailとパスワードを指定する必要があります。");
		translations.put(AUTH_FAILED, "認証に失敗しました。認証情報を再入力してください。");
		translations.put(AUTH_FAILED_DETAIL, "認証に失敗しました：{0}");
		translations.put(GOOGLE_SERVICE_REQUIRED, "クライアントログインにGoogleサービスのタイプを指定する必要があります。");
		translations.put(OAUTH_CLIENT_REQUIRED, "OAuthClientIdおよびOAuthClientSecretの両方を指定する必要があります。");
		translations.put(TOKEN_EXPIRED, "トークンの有効期限が切れています。有効期限は3600秒です。");
	}

	/**
	 * For the Japanese locale the input is looked up word for word. A missing or empty
	 * translation, or any other locale, returns the input unchanged. locale must not be null,
	 * since equals is called on it.
	 */
	@Override
	public String localize(String locale, String input)
	{
		String output = input;
		if (locale.equals(MessageFormatter.JAPANESE))
		{
			String trans = translations.get(input);
			if (!StringUtils.isNullOrEmpty(trans))
				output = trans;
		}
		return output;
	}

	/**
	 * Keys such as AUTH_FAILED_DETAIL contain {0}, so a match needs the template text before any
	 * parameter is filled in.
	 */
	public static String format(String format, Object... params)
	{
		return MessageFormatter.format(instance, format, params);
	}

	public static RSBException createException(String state, String format, Object... params)
	{
		return MessageFormatter.createException(instance, state, format, params);
	}
}
