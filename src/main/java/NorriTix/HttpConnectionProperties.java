/*
 * Holds the string keys for HTTP connection settings as compile-time constants, grouped by
 * concern: connection and credentials, logging, Kerberos, headers, error parsing, retries, test
 * files and transport options. Static final String constants are inlined into the classes that use
 * them, so changing a value requires recompiling those classes. The value, not the constant name,
 * is the actual key text.
 */
package NorriTix;

public class HttpConnectionProperties {

	/**
	 * Each key from here to the retry group is lower case. Later keys, such as TransferDataLimit
	 * and the Kerberos ticket settings, mix case, so the strings must be copied exactly.
	 */
	public static final String CONNECTION_POOL_KEY        = "connectionpoolkey";
	public static final String URL                        = "url";
	public static final String USER                       = "user";
	public static final String PASSWORD                   = "password";
	public static final String AUTH_SCHEME                = "authscheme";
	public static final String USE_NTLM_V1                = "usentlmv1";
	public static final String CHARSET                    = "charset";        
	public static final String USE_HTTP_KEEP_ALIVE        = "usehttpkeepalive"; 
	
	public static final String HIDING_REQUEST             = "hidingrequest";
	public static final String HIDING_RESPONSE            = "hidingreponse";
	
	public static final String RETRY_ON_COMMON_ERROR      = "retryoncommonerror";
	
	public static final String ENCODING_SENSITIVE_POST_DATA = "encodingsensitivepostdata"; //Encode Sensitive Post Data (%2f) 
	public static final String ENCODING_SENSITIVE_ATTRIBUTES= "encodingsensitiveattributes"; //Encode Sensitive Attributes (/,") 

	public static final String TRANSFER_DATA_LIMIT  	  = "TransferDataLimit";
	public static final String LOCAL_FILE                 = "localfile";
	public static final String ATTACH_FILE                = "attachfile";	
	
	/**
	 * Kerberos settings: SPN, client and service realm and KDC, token, ticket cache, keytab file,
	 * encryption types and TCP use.
	 */
	public static final String KERBEROS_SPN               = "kerberosspn";
	public static final String KERBEROS_REALM             = "kerberosrealm";
	public static final String KERBEROS_KDC               = "kerberoskdc";
	public static final String KERBEROS_SERVICE_REALM     = "kerberosservicerealm";
	public static final String KERBEROS_SERVICE_KDC       = "kerberosservicekdc";
	public static final String KERBEROS_TOKEN             = "kerberostoken";
	public static final String KERBEROS_TICKET_CACHE      = "kerberosTicketCache";
	public static final String KERBEROS_KEYTAB_FILE       = "kerberosKeytabFile";
	public static final String KERBEROS_ENCRYPTION_TYPES  = "kerberosEncryptionTypes";
	public static final String KERBEROS_USE_TCP           = "kerberosUseTCP";
	
	public static final String ENCODE_REQUEST_DATA        = "encoderrequestdata";
	
	/**
	 * Header name and value keys share the "header:" prefix.
	 */
	public static final String HEADER_NAME                = "header:name";
	public static final String HEADER_VALUE               = "header:value"; 
	
	public static final String ERROR_MESSAGE_ENCODING     = "errormessageencoding";
	
	/**
	 * Keys for reading errors from a response: a path to the error code, a path to the message,
	 * and platformerrors.
	 */
	public static final String ERROR_CODE_PATH            = "errorcodepath";
	public static final String ERROR_MESSAGE_PATH         = "errormessagepath";
	public static final String PLATFORM_ERRORS            = "platformerrors";
	
	/**
	 * Retry keys: the status codes that trigger a retry, a path plus a value or match to check in
	 * the error, the maximum number of retries and the wait time. They also include status codes
	 * treated as key not found.
	 */
	public static final String RETRY_STATUS_CODES         = "retrystatuscodes";
	public static final String ERROR_RETRY_PATH           = "errorretrypath";
	public static final String ERROR_RETRY_VALUE          = "errorretryvalue";
	public static final String RETRY_MATCH                = "retrymatch";
	public static final String ERROR_MAX_REQ_RETRIES      = "errormaxreqretries";
	public static final String ERROR_RETRY_WAIT_TIME      = "errorretrywaittime";
	public static final String KEY_NOT_FOUND_STATUS_CODES = "keynotfoundstatuscodes";
	
	/**
	 * Test-file keys start with a double underscore, unlike every other key here.
	 */
	public static final String HTTP_TEST_FILE             = "__httptestfile";
	
	public static final String GEN_HTTP_TEST_FILE         = "__genhttptestfile";
	public static final String GEN_HTTP_TEST_FILE_PARAMS  = "__genhttptestfileparams"; //Params for test file generation 
	
	public static final String RECORD_TO_FILE             = "recordtofile";
	
	/**
	 * Switches choosing which security API or HTTP implementation is used.
	 */
	public static final String USE_INTERNAL_SECURITY_API  = "UseInternalSecurityAPI";
	public static final String USE_MANAGED_SECURITY_API   = "UseManagedSecurityAPI";
	public static final String USE_PLATFORM_HTTP          = "UsePlatformHTTP";
	
	public static final String SSL_ENABLED_PROTOCOLS      = "SSLEnabledProtocols";
	
	public static final String PRE_AUTHENTICATE           = "PreAuthenticate";
	public static final String POST_DATA_AFTER_NEGOTIATE  = "PostDataAfterNegotiate";
	
	public static final String ALLOW_GET_WITH_POST_DATA   = "AllowGETwithPostData";
 
	/**
	 * Request header and protocol options: referer, accept, content type, authentication,
	 * redirects, HTTP version and content encoding.
	 */
	public static final String REFERER         	          = "referer";
	public static final String ACCEPT         	  		  = "accept";
	public static final String CONTENT_TYPE         	  = "contenttype";
	public static final String AUTHENTICATION         	  = "authentication";
	public static final String FOLLOW_REDIRECTS 		  = "followredirects";
	public static final String HTTP_VERSION               = "httpverions";
	public static final String CONTENT_ENCODING           = "contentencoding";
	
	public static final String IF_MODIFIED_SINCE          = "ifmodifiedsince";

	public static final String HTTP_IN_BUFFER_SIZE        = "HttpInBufferSize";

}
