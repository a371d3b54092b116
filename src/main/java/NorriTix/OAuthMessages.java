/*
 * Holds the English OAuth error texts as constants and a Japanese translation table keyed by that
 * exact English text. A single shared instance, created when the class loads, is passed to
 * MessageFormatter by format and formatException, which use it through localize. localize returns
 * a translation only for the Japanese language code and only when the table has a non-empty entry;
 * in every other case it returns the English text unchanged.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

/**
 * Message translations for the OAuth components.
 */
@SuppressWarnings({ "unused" })
public class OAuthMessages implements Localizer
{
    // Each constant is both the English message and the lookup key into translations, so changing
    // its text without changing the matching put leaves it untranslated.
    public final static String TIMEOUT_MESSAGE =
        "Timeout. Please try again.";

    public final static String VERIFIER_NOT_SET_MESSAGE =
        "The verifier property must be set before calling this method.";

    public final static String UNKNOWN_SIGNATURE_METHOD_MESSAGE =
        "Unknown signature method.";

    public final static String CRYPTO_UNAVAILABLE_MESSAGE =
        "Cryptographic packages not available, unable to compute HMAC.";

    public final static String OAUTH_SIGNATURE_REQUIRED_MESSAGE =
        "oauth signature must be specified.";

    public final static String SET_SIGNATURE_FAILED_MESSAGE =
        "Unable to set the oauth signature.";

    public final static String NO_ACCESS_TOKEN_URL_MESSAGE =
        "No access token URL specified.";

    public final static String NO_CLIENT_ID_MESSAGE =
        "No client Id specified in ClientId property.";

    public final static String NO_CLIENT_SECRET_MESSAGE =
        "No client secret specified in ClientSecret property.";

    public final static String NO_AUTHORIZATION_CODE_MESSAGE =
        "No AuthorizationCode specified.";

    public final static String INVALID_GRANT_TYPE_MESSAGE =
        "Invalid authorization grant type.";

    public final static String REFRESH_TOKEN_REQUIRED_MESSAGE =
        "RefreshToken is required to refresh the access token.";

    public final static String NO_REQUEST_TOKEN_URL_MESSAGE =
        "No request token URL specified.";

    public final static String NO_AUTHORIZATION_URL_MESSAGE =
        "No authorization URL specified.";

    public final static String NO_TOKEN_MESSAGE =
        "No token specified in Token property.";

    public final static String INVALID_URL_MESSAGE =
        "Invalid URL.";

    // No translation entry uses this text, so it is returned in English for every language.
    public final static String INVALID_HOSTED_CALLBACK_URL_MESSAGE =
        "Invalid URL. When using oauth.provider.example, the state parameter must be specified as the actual callback and must be a localhost address.";

    // {0} is the placeholder for the callback URL, and the Japanese entry keeps the same {0}.
    public final static String INVALID_CALLBACK_URL_MESSAGE =
        "Invalid CallbackURL '{0}'. Protocol scheme must be specified.";

    // /////////////////////////////////////////////////////////////////
    // OAuth JWT Authorization Grant Errors

    public final static String UNKNOWN_JWT_ALGORITHM_MESSAGE =
        "Unknown JWT signature algorithm.";

    public final static String JWT_ISSUER_REQUIRED_MESSAGE =
        "The OAuth JWT Issuer, OAuth JWT Scope, OAuth JWT Audience properties must be specified.";

    public final static String JWT_STORE_REQUIRED_MESSAGE =
        "The OAuth JWT Store Path, OAuth JWT Store Password, OAuth JWT Scope properties must be specified.";

    // /////////////////////////////////////////////////////////////////
    // OAuth 1.0 Errors

    public final static String RSA_SHA1_SIGNATURE_REQUIRED_MESSAGE =
        "The RSA-SHA1 oauth signature must be specified.";

    public final static String SIGNATURE_SET_FAILED_MESSAGE =
        "Unable to set the oauth signature.";

    // /////////////////////////////////////////////////////////////////
    public static final String TOKEN_INFO_FAILED_MESSAGE = "Failed to retrieve OAuth token information.";

    // This text, ACCESS_TOKEN_URL_REQUIRED_MESSAGE, CLIENT_CREDENTIALS_REQUIRED_MESSAGE and
    // TOKEN_INFO_FAILED_MESSAGE have no translation entry, so localize returns them unchanged.
    public static final String REQUEST_TOKEN_URL_REQUIRED_V1_MESSAGE = "The OAuthRequestTokenURL must be specified when using OAuth version 1.0.";
    public static final String ACCESS_TOKEN_URL_REQUIRED_MESSAGE = "The OAuthAccessTokenURL must be specified.";
    public static final String CLIENT_CREDENTIALS_REQUIRED_MESSAGE = "The OAuthClientId and OAuthClientSecret values must be specified.";
    public final static String BROWSER_LAUNCH_FAILED_MESSAGE =
        "Unable to launch a browser to complete the OAuth process. Please see documentation for using Headless OAuth.";

    // The shared localizer that format and formatException pass on; it is not final, so assigning
    // it changes the localizer both methods use.
    public static OAuthMessages INSTANCE;

    static {
        INSTANCE = new OAuthMessages();
    }

    // Keyed by the English source text. Hashtable rejects null keys and values, so a null result
    // from get means there is no entry.
    private Hashtable<String, String> translations = null;

    // Protected, so instances other than INSTANCE can only be made by subclasses or classes in
    // this package; each instance builds its own table.
    protected OAuthMessages()
    {
        translations = new Hashtable<String, String>();
        translations.put(TIMEOUT_MESSAGE
                , "タイムアウトしました。再度試してください。");
        translations.put(VERIFIER_NOT_SET_MESSAGE
                , "このメソッドを呼び出す前にVerifierプロパティを設定する必要があります。");

        translations.put(UNKNOWN_SIGNATURE_METHOD_MESSAGE
                , "不明な署名方法。");

        translations.put(CRYPTO_UNAVAILABLE_MESSAGE
                , "暗号パッケージは利用不可能です。HMACを計算できません。。");

        translations.put(OAUTH_SIGNATURE_REQUIRED_MESSAGE
                , "oauth_signatureを指定する必要があります。");
        translations.put(SET_SIGNATURE_FAILED_MESSAGE
                , "oauth_signatureを設定できません。");

        translations.put(NO_ACCESS_TOKEN_URL_MESSAGE,
                "アクセストークンURLは指定されていません。");
        translations.put(NO_CLIENT_ID_MESSAGE
                ,"ClientIdプロパティにクライアントIDは指定されていません。");
        translations.put(NO_CLIENT_SECRET_MESSAGE
                ,"ClientSecretプロパティにクライアントコードは指定されていません。");
        translations.put(INVALID_GRANT_TYPE_MESSAGE
                , "無効な承認許可タイプ。");
        translations.put(REFRESH_TOKEN_REQUIRED_MESSAGE,
                "アクセストークンを更新するにはRefreshTokenが必要です。");
        translations.put(NO_REQUEST_TOKEN_URL_MESSAGE,
                "リクエストトークンURLは指定されていません。");

        translations.put(NO_AUTHORIZATION_URL_MESSAGE
                , "承認URLは指定されていません。");
        translations.put(NO_TOKEN_MESSAGE
                , "Tokenプロパティにトークンは指定されていません。");
        translations.put(INVALID_URL_MESSAGE
                , "無効なURL。");
        translations.put(INVALID_CALLBACK_URL_MESSAGE
                , "無効なCallbackURL '{0}'。プロトコルスキームを指定する必要があります。");
        translations.put(UNKNOWN_JWT_ALGORITHM_MESSAGE
                , "不明なJWT署名アルゴリズム。");
        translations.put(JWT_ISSUER_REQUIRED_MESSAGE
                , "OAuth JWT Issuer、OAuth JWT Scope、OAuth JWT Audienceプロパティを指定する必要があります。");
        translations.put(JWT_STORE_REQUIRED_MESSAGE
                , "OAuth JWT Store Path、OAuth JWT Store Password、OAuth JWT Scopeプロパティを指定する必要があります。");
        translations.put(INVALID_URL_MESSAGE
                , "無効なURL。");
        translations.put(RSA_SHA1_SIGNATURE_REQUIRED_MESSAGE
                , "RSA-SHA1 oauth_signatureを指定する必要があります。");
        translations.put(SIGNATURE_SET_FAILED_MESSAGE
                , "OAuth署名を設定できません。");

        // Entries can also use a literal key: this one has the same text as
        // NO_AUTHORIZATION_CODE_MESSAGE and maps it to itself, so the English text comes back.
        translations.put("No AuthorizationCode specified.", "No AuthorizationCode specified.");
        // Has the same text as BROWSER_LAUNCH_FAILED_MESSAGE, so for Japanese that message is
        // replaced by the value given here.
        translations.put("Unable to launch a browser to complete the OAuth process. Please see documentation for using Headless OAuth."
                , "The DISPLAY environment is need for OAuth process.");
    }

    @Override
    public String localize(String targetLang, String source)
    {
        // targetLang must not be null, since equals is called on it; the match against the
        // Japanese code is exact and case-sensitive.
        if (targetLang.equals(MessageFormatter.JAPANESE)) {
            // try to load the translation
            String targetMessage = translations.get(source);
            // An empty translation counts as missing, so the English source is used instead.
            if (!StringUtils.isNullOrEmpty(targetMessage))
                return targetMessage;
        }
        // use the source message if no language specified or no translation available
        return source;
    }

    public static String format(String message, Object... parameters)
    {
        // Localizing the text and filling its placeholders are left to MessageFormatter, which is
        // given the shared instance.
        return MessageFormatter.format(INSTANCE, message, parameters);
    }

    public static RSBException formatException(String errorCode, String message,
                                               Object... parameters)
    {
        // Returns the exception for the caller to throw, passing errorCode, message and parameters
        // to MessageFormatter along with the shared instance.
        return MessageFormatter.createException(INSTANCE, errorCode, message, parameters);
    }
}
