/*
 * OAuth provider for the data lake resource. buildItem extends the base item with OAuth endpoint
 * version 2.0 and a scope chosen from the connection settings and the scope input. The auth URL
 * type given at construction decides the admin case.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class DataLakeOAuth extends BaseAuthProvider {

	private String clientId = "VREHtfbbca+Lnl647zvAqSLHOhZQt8/x3L2uusAH0dNH3QmFhbAwMscvWzLJONg6";
	private String clientSecret = "nfa+boxYCYFhg6Alz9lQCifN8NKaWJK4rMLTCr51ce3iAAkKeN3Q3srru9oDtiaF";
	public static final String RESOURCE_URL = "https://datalake.azure.net/";
	/**
	 * Compared case-insensitively with AdminAuthURL when choosing the scope.
	 */
	private String authUrlType = "AuthURL";

/**
 * Construct an auth object that uses the default auth URL type.
 */
	public DataLakeOAuth(){
	}
	
/**
 * Construct an auth object for the given auth URL type.
 *
 * @param authUrlExtraParam The auth URL type, e.g. "AdminAuthURL".
 */
	public DataLakeOAuth(String authUrlExtraParam){
		authUrlType = authUrlExtraParam;
	}
	
	@Override
	public RSBItem buildItem(RSBContext context)throws RSBException{
		RSBItem item = super.buildItem(context);
		// Connection settings are read from the context object named "connection".
		ConnectionProperties connSettings = (ConnectionProperties)context.getObject("connection");
		String oAuthGrantType = connSettings.get("oauthgranttype");
		item.setAttr("oauthendpointversion", "2.0");
		item.setAttr("useCDataCallback", "true");
		// The service principal scheme, or the CLIENT grant type, always gets the resource's
		// .default scope and overrides any scope input. Otherwise, with no scope input, the
		// AdminAuthURL type gets .default and every other type gets user_impersonation plus
		// offline_access. A scope input that is given is left as it is.
		if(StringUtils.equalsIgnoreCase(connSettings.get("authscheme"), "azureServicePrincipal")|| StringUtils.equalsIgnoreCase(oAuthGrantType, "CLIENT"))
				item.setAttr("scope", RESOURCE_URL + "/.default");
		else if(StringUtils.isNullOrEmpty(context.getInput("scope")) && StringUtils.equalsIgnoreCase(authUrlType, "AdminAuthURL"))
				item.setAttr("scope", RESOURCE_URL + "/.default");
		else if(StringUtils.isNullOrEmpty(context.getInput("scope")))
		{
			item.setAttr("scope", RESOURCE_URL + "/user_impersonation offline_access");
		}
		return item;
	}
	
	@Override
	public String getResourceUrl(){
		return RESOURCE_URL;
	}
	
	@Override
	public String getClientId(){
		return clientId;
	}
	
	@Override
	public String getClientSecret(){
		return clientSecret;
	}
	
}
