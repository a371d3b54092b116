package NorriTix;

import java.util.Date;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class SharePointConnectionSetup
{
	
	public static void applyConnectionProperties(RSBContext context, RSBItem item, ConnectionProperties connection) throws RSBException
	{				
		boolean hasPassword = false;
		boolean hasAuthCookie = false;
		boolean noAuth = false;
		
		//Basic Connection Properties
		String URL = connection.getProperty("url");	
		if(!StringUtils.isEmpty(URL))
		{
			item.setAttr("siteurl", URL);
			
			if (StringUtils.isEmpty(item.getAttr("stsurl")) && !StringUtils.isEmpty(connection.getProperty("stsurl")))
	        {
	        	item.setAttr("stsurl", connection.getProperty("stsurl"));
	        }
			
	        if (StringUtils.isEmpty(item.getAttr("user")) && !StringUtils.isEmpty(connection.getProperty("user")))
	        {
	        	item.setAttr("user", connection.getProperty("user"));
	        }
	        
			if (!StringUtils.isEmpty(connection.getProperty("ssodomain")))
			{
				item.setAttr("ssodomain", connection.getProperty("ssodomain"));
			}
			
			boolean usesSso = SharePointConnectionSetup.usesSso(connection);
			item.setAttr("UseSSO", StringUtils.booleanToString(usesSso));
			
			if (!StringUtils.isEmpty(connection.getProperty("authscheme")))
			{
				String authScheme = connection.getProperty("authscheme").toUpperCase();
				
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
			
			if (!StringUtils.isEmpty(item.getAttr("password")))
			{
				hasPassword = true;
			}
	        else if (!StringUtils.isEmpty(connection.getProperty("password")))
	        {
	        	item.setAttr("password", connection.getProperty("password"));;
	        	hasPassword = true;
	        }

	        if (StringUtils.equals(item.getAttr("authscheme"), "NONE"))
			{
				item.setAttr("authscheme", "NONE");
				noAuth = true;
			}
	        
	        if (!usesSso && !hasPassword && !hasAuthCookie && !noAuth)
			{
				throw LocalizedMessages.newException("SharePoint Exception", "You must either set a password, provide an auth cookie, or enable SSO to connect to SharePoint.");
			}
			
			//Kerberos
			if (!StringUtils.isEmpty(connection.getProperty("kerberosspn")))
			{
				item.setAttr("kerberosspn", connection.getProperty("kerberosspn"));	
			}
			
			//OAuth
			if (!StringUtils.isEmpty(connection.getProperty("accesstoken")))
			{
				item.setAttr("accesstoken", connection.getProperty("accesstoken"));	
			}
			
			if (!StringUtils.isEmpty(connection.getProperty("oauthclientid")))
			{
				item.setAttr("client_id", connection.getProperty("oauthclientid"));	
			}
			
			if (!StringUtils.isEmpty(connection.getProperty("oauthclientsecret")))
			{
				item.setAttr("client_secret", connection.getProperty("oauthclientsecret"));	
			}
			
			if (!StringUtils.isEmpty(connection.getProperty("CallbackUrl")))
			{
				item.setAttr("CallbackUrl", connection.getProperty("CallbackUrl"));	
			}
			
			//Advanced Connection Properties
			if (StringUtils.isEmpty(connection.getProperty("folderoption")))
			{
				item.setAttr("folderoption", "RecursiveAll");
			}
			else 
			{
				item.setAttr("folderoption", connection.getProperty("folderoption"));	
			}
			
			if (!StringUtils.isEmpty(connection.getProperty("usentlmv1")))
			{
				if (StringUtils.toBoolean(connection.getProperty("usentlmv1"), false))
				{
					item.setAttr("usentlmv2", "false");
				}
				else 
				{
					item.setAttr("usentlmv2", "true");
				}
			}
			
			if (!StringUtils.isEmpty(connection.getProperty("usedisplaynames")))
			{
				item.setAttr("usedisplaynames", connection.getProperty("usedisplaynames"));
			}
								
			if (!StringUtils.isEmpty(connection.getProperty("_subsite")))
			{
				item.setAttr("_subsite", connection.getProperty("_subsite"));	
			}
	
			AppAttributeUtil.applyAttributes(item, connection);	
			
			String ConnectionId = connection.getProperty("_userconnection");
			if (!StringUtils.isEmpty(ConnectionId))
			{
				item.setAttr("ConnectionId", ConnectionId);
			}
			
			if (!StringUtils.isEmpty(connection.getProperty("sharepointedition")))
			{
				String edition = connection.getProperty("sharepointedition").toLowerCase().replace(" ", "");					
				item.setAttr("edition", edition);
				
				//Set auth cookie if necessary
				boolean onPremiseAdfs = edition.equals("sharepointonpremise") && (StringUtils.equals(connection.getProperty("authscheme"), "ADFS") || StringUtils.toBoolean(connection.getProperty("usesso"), false));
				
				if (edition.equals("sharepointonline") || edition.equals("online") ||  onPremiseAdfs)
				{
					if (StringUtils.isEmpty(connection.getProperty("authscheme")) || connection.getProperty("authscheme").equals("NTLM"))
					{
						item.setAttr("authscheme", "BASIC");
					}
					
					if (StringUtils.isEmpty(connection.getProperty("authcookie")))
					{
						if (!usesSso && (StringUtils.isEmpty(connection.getProperty("user")) || !hasPassword))
						{
							throw LocalizedMessages.newException("SharePoint Exception", "You must either set an auth cookie or specify a username and password to connect to SharePoint Online.");
						}
						
						item.setAttr("SSOLoginUrl", connection.getProperty("SSOLoginUrl"));
						item.setAttr("SSOProperties", connection.getProperty("SSOProperties"));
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
	
	
	public static void applyCookies(RSBContext context, RSBItem item, ConnectionProperties connection) throws RSBException
	{	
		
		if (getCookieMode(context).equals("old"))
		{
			AuthCookieSession sharePointSession = new AuthCookieSession();
			sharePointSession.initialize(context, item);
			
			try
			{
				item.setAttr("cookies", sharePointSession.cookies);
				connection.setProperty("_persist_authcookie", sharePointSession.cookies);
			}
			catch (Exception ex) 
			{
				throw LocalizedMessages.newException("SharePoint Exception", "Connection set property error, Property: {0} , Value: {1}", "_persist_authcookie", sharePointSession.cookies);
			}
			
			try
			{
				item.setAttr("expires", sharePointSession.expires);
				connection.setProperty("_persist_expires", sharePointSession.expires);
			}
			catch (Exception ex) 
			{
				throw LocalizedMessages.newException("SharePoint Exception", "Connection set property error, Property: {0} , Value: {1}", "_persist_expires", sharePointSession.expires);
			}
		}
		else
		{
			item.setAttr("cookies", connection.getProperty("_persist_authcookie"));
		}
	}
	
	public static String getCookieMode(RSBContext context) throws RSBException
	{
		ConnectionProperties connection = (ConnectionProperties)context.getObject("connection");
		
		String cookieMode = "old";
		
		if (!StringUtils.isEmpty(connection.getProperty("_persist_expires")))
		{
			//Determine the time between now and when the cookie expires (in minutes)
			//Cookies are treated as expired when 30 minutes or less remain.
			Long diff = Long.parseLong(connection.getProperty("_persist_expires")) - (new Date().getTime()/1000/60);
			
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
	
	
	public static boolean usesSso(ConnectionSettings2 connection) throws RSBException 
	{
		String authScheme = connection.getProperty("authscheme");
		
		return StringUtils.equals(authScheme, "ADFS") 
			   || StringUtils.equals(authScheme, "OneLogin")
			   || StringUtils.equals(authScheme, "OKTA")
			   || StringUtils.equals(authScheme, "PingFederate")
			   || StringUtils.toBoolean(connection.getProperty("usesso"), false);
	}
}
