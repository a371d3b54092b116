/*
 * Holds the lower-case keys for REST credentials, auth-token headers, access lists and error
 * fields as static strings.
 */
package NorriTix;

/**
 * Property names used by the Rest connector
 */
class RestPropertyNames
{
	/**
	 * The fields are public and not final, so reassigning one changes the key for every caller of
	 * this class.
	 */
	public static String userName = "user";
	public static String password = "password";
	public static String authMethod = "authmethod";
	public static String roles = "roles";
	public static String authToken = "authtoken";
	public static String cdataAuthToken = "x-cdata-authtoken";
	public static String rssbusAuthToken = "x-rssbus-authtoken";
	public static String arcesbAuthToken = "x-arcesb-authtoken";
	public static String script = "script";
	public static String method = "method";
	public static String ipAddress = "ipaddress";
	public static String authTokenFromUrl = "authtokenfromurl";
	public static String allowedUsers = "allowedusers";
	public static String allowedRoles = "allowedroles";
	public static String allowedMethods = "allowedmethods";
	public static String allow = "allow";
	public static String errorMessage = "errormessage";
	public static String errorCode = "errorcode";
}
