/*
 * Copies SharePoint connection settings onto an RSBItem, checks that some form of authentication
 * is present, and for cookie-based editions sets up auth cookies. applyConnectionProperties is the
 * entry point. It uses usesSso to decide on SSO and, when cookies are needed, calls applyCookies.
 * applyCookies asks getCookieMode whether the cookie persisted in the context's connection is
 * still fresh. If it is not, a new AuthCookieSession obtains cookies, and they are stored back
 * into the connection with their expiry for later calls.
 */
package NorriTix;

import java.util.Date;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class SharePointConnectionSetup
{
	
	/**
	 * Throws when the URL is empty, when AuthScheme is OAuth, when no credential is present, or
	 * when a cookie-based edition lacks both an auth cookie and a user with a password.
	 */
	public static void applyConnectionProperties(RSBContext context, RSBItem item, ConnectionProperties connection) throws RSBException
	{				
		boolean hasPassword = false;
		boolean hasAuthCookie = false;
		boolean noAuth = false;
		
		//Basic Connection Properties
		String URL = connection.get("url");	
		if(!StringUtils.isNullOrEmpty(URL))
		{
			item.setAttr("siteurl", URL);
			
			// Values already on the item win: stsurl and user are copied from the connection only
			// when the item lacks them.
			if (StringUtils.isNullOrEmpty(item.getAttr("stsurl")) && !StringUtils.isNullOrEmpty(connection.get("stsurl")))
	        {
	        	item.setAttr("stsurl", connection.get("stsurl"));
	        }
			
	        if (StringUtils.isNullOrEmpty(item.getAttr("user")) && !StringUtils.isNullOrEmpty(connection.get("user")))
	        {
	        	item.setAttr("user", connection.get("user"));
	        }
	        
			if (!StringUtils.isNullOrEmpty(connection.get("ssodomain")))
			{
				item.setAttr("ssodomain", connection.get("ssodomain"));
			}
			
			boolean usesSso = SharePointConnectionSetup.usesSso(connection);
			item.setAttr("UseSSO", String.valueOf(usesSso));
			
			if (!StringUtils.isNullOrEmpty(connection.get("authscheme")))
			{
				// Upper-casing makes "oauth" and "OAuth" both reach the error below, and maps
				// "KerberosDelegation" to PROPRIETARY.
				String authScheme = connection.get("authscheme").toUpperCase();
				
				if (authScheme.equals("OAUTH"))
				{
					throw LocalizedMessages.newException("SharePoint Exception", "AuthScheme=OAuth is only supported on Sharepoint Online and when Schema=REST.");
				}
				
				if (authScheme.equals("KERBEROSDELEGATION"))
				{
					authScheme = "PROPRIETARY";
				}

				item.setAttr("authscheme", authScheme);
			}
			
			// A password already set on the item counts as a credential and is not overwritten.
			if (!StringUtils.isNullOrEmpty(item.getAttr("password")))
			{
				hasPassword = true;
			}
	        else if (!StringUtils.isNullOrEmpty(connection.get("password")))
	        {
	        	item.setAttr("password", connection.get("password"));;
	        	hasPassword = true;
	        }

	        if (!StringUtils.isNullOrEmpty(connection.get("authcookie")))
	        {
	        	hasAuthCookie = true;
	        }

	        // Only the exact string NONE matches, which the item holds after upper-casing when the
	        // connection supplied "none".
	        if (StringUtils.equals(item.getAttr("authscheme"), "NONE"))
			{
				item.setAttr("authscheme", "NONE");
				noAuth = true;
			}
	        
	        // At least one of SSO, a password, an auth cookie or scheme NONE is required. For
	        // example, a user with no password, scheme NTLM and no cookie fails here.
	        if (!usesSso && !hasPassword && !hasAuthCookie && !noAuth)
			{
				throw LocalizedMessages.newException("SharePoint Exception", "You must either set a password, provide an auth cookie, or enable SSO to connect to SharePoint.");
			}
			
			//Kerberos
			if (!StringUtils.isNullOrEmpty(connection.get("kerberosspn")))
			{
				item.setAttr("kerberosspn", connection.get("kerberosspn"));	
			}
			
			//OAuth
			if (!StringUtils.isNullOrEmpty(connection.get("accesstoken")))
			{
				item.setAttr("accesstoken", connection.get("accesstoken"));	
			}
			
			// The connection's OAuth client settings are stored on the item under the names
			// client_id and client_secret.
			if (!StringUtils.isNullOrEmpty(connection.get("oauthclientid")))
			{
				item.setAttr("client_id", connection.get("oauthclientid"));	
			}
			
			if (!StringUtils.isNullOrEmpty(connection.get("oauthclientsecret")))
			{
				item.setAttr("client_secret", connection.get("oauthclientsecret"));	
			}
			
			if (!StringUtils.isNullOrEmpty(connection.get("CallbackUrl")))
			{
				item.setAttr("CallbackUrl", connection.get("CallbackUrl"));	
			}
			
			//Advanced Connection Properties
			if (StringUtils.isNullOrEmpty(connection.get("folderoption")))
			{
				item.setAttr("folderoption", "RecursiveAll");
			}
			else 
			{
				item.setAttr("folderoption", connection.get("folderoption"));	
			}
			
			// The flag is inverted onto usentlmv2: usentlmv1=true gives usentlmv2=false, and a
			// value that toBoolean reads as false gives true.
			if (!StringUtils.isNullOrEmpty(connection.get("usentlmv1")))
			{
				if (StringUtils.toBoolean(connection.get("usentlmv1"), false))
				{
					item.setAttr("usentlmv2", "false");
				}
				else 
				{
					item.setAttr("usentlmv2", "true");
				}
			}
			
			if (!StringUtils.isNullOrEmpty(connection.get("usedisplaynames")))
			{
				item.setAttr("usedisplaynames", connection.get("usedisplaynames"));
			}
								
			if (!StringUtils.isNullOrEmpty(connection.get("_subsite")))
			{
				item.setAttr("_subsite", connection.get("_subsite"));	
			}
	
			AppAttributeUtil.applyAttributes(item, connection);	
			
			String ConnectionId = connection.get("_userconnection");
			if (!StringUtils.isNullOrEmpty(ConnectionId))
			{
				item.setAttr("ConnectionId", ConnectionId);
			}
			
			if (!StringUtils.isNullOrEmpty(connection.get("sharepointedition")))
			{
				// Lower-casing and removing spaces turns "SharePoint Online" into
				// "sharepointonline", which the edition checks below compare against.
				String edition = connection.get("sharepointedition").toLowerCase().replace(" ", "");					
				item.setAttr("edition", edition);
				
				//Set auth cookie if necessary
				boolean onPremiseAdfs = edition.equals("sharepointonpremise") && (StringUtils.equals(connection.get("authscheme"), "ADFS") || StringUtils.toBoolean(connection.get("usesso"), false));
				
				if (edition.equals("sharepointonline") || edition.equals("online") ||  onPremiseAdfs)
				{
					// For cookie-based editions, an empty or NTLM scheme on the connection is
					// replaced with BASIC on the item.
					if (StringUtils.isNullOrEmpty(connection.get("authscheme")) || connection.get("authscheme").equals("NTLM"))
					{
						item.setAttr("authscheme", "BASIC");
					}
					
					if (StringUtils.isNullOrEmpty(connection.get("authcookie")))
					{
						// Without SSO, fetching a cookie needs both a user on the item and a
						// password.
						if (!usesSso && (StringUtils.isNullOrEmpty(item.getAttr("user")) || !hasPassword))
						{
							throw LocalizedMessages.newException("SharePoint Exception", "You must either set an auth cookie or specify a username and password to connect to SharePoint Online.");
						}
						
						item.setAttr("SSOLoginUrl", connection.get("SSOLoginUrl"));
						item.setAttr("SSOProperties", connection.get("SSOProperties"));
						SharePointConnectionSetup.applyCookies(context, item, connection);
					}
				}
			}
		}
		else
		{
			throw LocalizedMessages.newException("SharePoint Exception", "The site URL cannot be empty.");
		}
	}
	
	
	/**
	 * Old mode fetches fresh cookies and writes them with their expiry to both the item and the
	 * connection's _persist_ keys. Any failure while setting them is rethrown as a localized error
	 * naming the property.
	 */
	public static void applyCookies(RSBContext context, RSBItem item, ConnectionProperties connection) throws RSBException
	{	
		
		if (getCookieMode(context).equals("old"))
		{
			AuthCookieSession sharePointSession = new AuthCookieSession();
			sharePointSession.initialize(context, item);
			
			try
			{
				item.setAttr("cookies", sharePointSession.cookies);
				connection.setObject("_persist_authcookie", sharePointSession.cookies);
			}
			catch (Exception ex) 
			{
				throw LocalizedMessages.newException("SharePoint Exception", "Connection set property error, Property: {0} , Value: {1}", "_persist_authcookie", sharePointSession.cookies);
			}
			
			try
			{
				item.setAttr("expires", sharePointSession.expires);
				connection.setObject("_persist_expires", sharePointSession.expires);
			}
			catch (Exception ex) 
			{
				throw LocalizedMessages.newException("SharePoint Exception", "Connection set property error, Property: {0} , Value: {1}", "_persist_expires", sharePointSession.expires);
			}
		}
		else
		{
			// Reuses the cookie persisted by an earlier call in old mode.
			item.setAttr("cookies", connection.get("_persist_authcookie"));
		}
	}
	
	/**
	 * Reads the connection from the context rather than a parameter; returns "new" only when a
	 * persisted expiry lies more than 30 minutes ahead.
	 */
	public static String getCookieMode(RSBContext context) throws RSBException
	{
		ConnectionProperties connection = (ConnectionProperties)context.getObject("connection");
		
		String cookieMode = "old";
		
		if (!StringUtils.isNullOrEmpty(connection.get("_persist_expires")))
		{
			//Determine the time between now and when the cookie expires (in minutes)
			//Cookies are treated as expired when 30 minutes or less remain.
			Long diff = Long.parseLong(connection.get("_persist_expires")) - (new Date().getTime()/1000/60);
			
			if (diff>30)
			{
				cookieMode = "new";
			}
			else
			{
				cookieMode = "old";
			}
		}

		return cookieMode;
	}
	
	
	/**
	 * Scheme names are matched exactly as stored on the connection, so "adfs" only counts through
	 * the usesso flag.
	 */
	public static boolean usesSso(ConnectionProperties connection) throws RSBException 
	{
		String authScheme = connection.get("authscheme");
		
		return StringUtils.equals(authScheme, "ADFS") 
			   || StringUtils.equals(authScheme, "OneLogin")
			   || StringUtils.equals(authScheme, "OKTA")
			   || StringUtils.equals(authScheme, "PingFederate")
			   || StringUtils.toBoolean(connection.get("usesso"), false);
	}
}
