/*
 * Holds string constants naming OAuth parameters: tokens, client credentials, grant and version
 * settings, JWT assertion options, firewall and proxy settings, and request recording, plus one
 * base URL. The private constructor prevents instantiation, so the class is used only through its
 * static fields.
 */
package NorriTix;

public class OAuthParamNames {
	/**
	 * The only full address here; every other constant is a bare name.
	 */
	public static final String OAUTH_BASE_URL = "https://oauth.provider.example/oauth/";
		
	/**
	 * Most values are lowercase with underscores. SSLCert and the jwt_extra names keep mixed case,
	 * and webservertimeout, recordtofile and url have no underscores.
	 */
	public static final String TOKEN_PARAM = "token";
	public static final String TOKEN_SECRET = "token_secret";
	public static final String AUTHORIZE_URL = "authorize_url";
	public static final String ACCESS_TOKEN_URL = "access_token_url";
	public static final String CALLBACK_URL = "callback_url";
	
	public static final String USER = "user";
	public static final String PASSWORD = "password";

	
	public static final String SCOPE = "scope";
	public static final String CLIENT_ID = "client_id";
	public static final String CLIENT_SECRET = "client_secret";
	public static final String GRANT_TYPE = "grant_type";
	public static final String OTHER_OPTIONS = "other_options";
	public static final String POST_DATA = "post_data";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String REQUEST_TOKEN_URL = "request_token_url";
	public static final String SIGN_METHOD = "sign_method";
	public static final String VERIFIER = "verifier";
	public static final String VERSION = "version";
	public static final String PARAM = "param";
	
	public static final String STATE = "state";
	
	/**
	 * The JWT options share the jwt_ prefix, while OAUTH_USE_JWT and OAUTH_USE_JWT_CERT_STORE are
	 * separate flags with an oauth_ prefix.
	 */
	public static final String OAUTH_USE_JWT = "oauth_use_jwt";
	public static final String JWT_ISSUER = "jwt_issuer";
	public static final String JWT_SUBJECT = "jwt_subject";
	public static final String JWT_AUDIENCE = "jwt_audience";
	public static final String JWT_SCOPE = "jwt_scope";
	public static final String JWT_SIGNATURE_ALGORITHM = "jwt_signature_algorithm";
	public static final String JWT_CERT_STORE_TYPE = "jwt_cert_store_type";
	public static final String JWT_CERT_STORE = "jwt_cert_store";
	public static final String JWT_CERT_STORE_PASSWORD = "jwt_cert_store_password";
	public static final String JWT_CERT_SUBJECT = "jwt_cert_subject";
	public static final String JWT_VALIDITY_TIME = "jwt_validity_time";
	public static final String JWT_ASSERTION_NAME = "jwt_assertion_name";
	/**
	 * Header and claim extras each come as a names constant paired with a matching Value constant.
	 */
	public static final String JWT_EXTRA_HEADER_PARAMS = "jwt_extraHeaderParams";
	public static final String JWT_EXTRA_HEADER_PARAMS_VALUE = "jwt_extraHeaderParamsValue";
	public static final String JWT_EXTRA_CLAIM_PARAMS = "jwt_extraClaimParams";
	public static final String JWT_EXTRA_CLAIM_PARAMS_VALUE = "jwt_extraClaimParamsValue";
	
	public static final String LAUNCH_BROWSER_CMD = "launch_browser_cmd";
	
	public static final String OAUTH_USE_JWT_CERT_STORE = "oauth_use_jwt_cert_store";

	public static final String WEB_SERVER_TIMEOUT = "webservertimeout";
	public static final String SSL_CERT = "SSLCert";
	
	//Global definition names for firewall  and proxy settings
    public static final String FIREWALL_SERVER = "firewall_server";
    /**
     * Firewall and proxy names each start with their group prefix, so the two sets of server,
     * user, password and port names do not collide.
     */
    public static final String FIREWALL_TYPE = "firewall_type";
    public static final String FIREWALL_USER = "firewall_user";
    public static final String FIREWALL_PASSWORD = "firewall_password";
    public static final String FIREWALL_PORT = "firewall_port";
    
    public static final String PROXY_AUTO = "proxy_auto";
    public static final String PROXY_AUTH_SCHEME = "proxy_authscheme";
    public static final String PROXY_SSL_TYPE = "proxy_ssltype";
    public static final String PROXY_SERVER = "proxy_server";
    public static final String PROXY_USER = "proxy_user";
    public static final String PROXY_PASSWORD = "proxy_password";
    public static final String PROXY_PORT = "proxy_port";
    
    public static final String RECORD_TO_FILE = "recordtofile";
    
    public static final String URL = "url";

    private OAuthParamNames() {}
}
