/*
 * Obtains a Google OAuth access token in one of three ways: a signed JWT assertion, the compute
 * instance metadata server, or an authorization code or refresh token exchange in web or app mode.
 * The inputs are copied into connection parameters, the chosen flow fills them, and the access
 * token, refresh token and expiry are then written as outputs and one item is pushed. The metadata
 * path writes its own outputs and returns early, skipping that shared step. If a token request
 * fails, checkErrorResponse may turn the server's JSON error body into a clearer exception.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;
import rssbus.RSBUtils;

public class GoogleOAuthOperation extends BaseOperation implements RSBOperation
{
	private RSBContext context;

	@Override
	public String info()
	{
		return null;
	}
	
	@Override
	public void exec(RSBContext context) throws RSBException
	{
		this.context = context;
		boolean useJWT = StringUtils.toBoolean(context.getInput("oauth_use_jwt"), false);
		String authScheme = context.getInput("AuthScheme");
		// A client id and secret are only required when JWT is not used.
		if ((StringUtils.isNullOrEmpty(context.getInput("client_id")) || StringUtils.isNullOrEmpty(context.getInput("client_secret")))
				&& !useJWT)
			throw LocalizedMessages2.createException("GetOAuthAccessTokenException", "Both the OAuth Client Id and Client Secret must be specified.", new Object[0]);
		
		if (StringUtils.isDebugEnabled())
		{
			StringUtils.logInputs(context, (String[]) null);
		}
		ConnectionParams params = ConnectionParams.fromContext(this.context);
		params.setOAuthVersion("2.0");
		params.setAuthSuccessMessage("Google Authorization Successful!");
		params.setAuthFailedMessage("Google Authorization Failed!");
		
		// If the input is missing or empty, it counts as true, so requests are hidden from the log
		// by default.
		if (StringUtils.toBoolean(context.getInput("hiderequestfromlogfile"), true))
		{
			params.setHideRequestFromLog(true);
		}
		if(useJWT)
		{
			int expiresInSeconds = RSBUtils.getAsInt(context.getInput("jwt_validity_time"));
			// Validity times above 3600 seconds are rejected before any request is sent.
			if (expiresInSeconds > 3600)
				throw LocalizedMessages2.createException("GetOAuthAccessTokenException", "The token is expired. Tokens are valid for 3600 seconds.", new Object[0]);

			params.setJwtValidityTime(expiresInSeconds);
			params.setJwtCertStorePassword(context.getInput("jwt_cert_store_password"));
			params.setJwtCertSubject(context.getInput("jwt_cert_subject"));
			params.setJwtSubject(context.getInput("jwt_subject"));
			params.setTokenUrl("https://www.googleapis.com/oauth2/v3/token");
			params.setJwtAudience("https://www.googleapis.com/oauth2/v3/token");
			params.setJwtAlgorithm("RSA-SHA256");
			params.setScope(context.getInput("scope"));
			// With a Google JSON key, the key loader fills the certificate settings into params;
			// otherwise the store type and store are taken straight from the inputs.
			if(StringUtils.toBoolean(context.getInput("use_google_json_key"),false)){
				boolean x = StringUtils.equalsIgnoreCase(context.getInput("jwt_cert_store_type"), "PEMKEY_BLOB");
				new GoogleJsonKeyLoader(this.context,params,context.getInput("jwt_cert_store"),x).load();
			}else{
				params.setJwtCertStoreType(context.getInput("jwt_cert_store_type"));
				params.setJwtCertStore(context.getInput("jwt_cert_store"));
			}
			OAuthClient.fetchTokens(params,context,true,0);
		}
		else
		{
			// The instance account flow sends a GET to the metadata server with the
			// Metadata-Flavor header and reads access_token and expires_in from the JSON reply.
			if (StringUtils.equalsIgnoreCase(authScheme, "GCPInstanceAccount"))
			{
				ConnectionItem connItem = new ConnectionItem(context.getInputItem());
				connItem.setUrl("http://metadata.google.internal/computeMetadata/v1/instance/service-accounts/default/token");
				connItem.setAccept("application/json");
				connItem.setContentType("application/json");
				connItem.setHeader("Metadata-Flavor", "Google");
				
				HttpSession httpConn = new HttpSession(connItem, true);
				
				try
				{
					String response = new HttpExecutor().get(httpConn);
					
					JsonReader parser = new JsonReader();
					parser.setBuildDom(true);
					parser.setInput(response);
					parser.parse();
					
					parser.setXPath("/json/access_token");
					String token = StringUtils.unescape(parser.getValue(), true);
					parser.setXPath("/json/expires_in");
					String expiresIn = StringUtils.unescape(parser.getValue(), true);

					context.setOutput("authtoken", token);
					context.setOutput("expires_in",expiresIn);

					context.pushItem("Google authentication", null);
					return;
				}
				catch(SharePointServerException spse)
				{
					// This exception is rethrown unchanged, while any other one is wrapped as a
					// CoreException.
					throw spse;
				}
				catch (Exception e)
				{
					throw new RSBException("CoreException", StringUtils.describe(e));
				}
				finally
				{
					try
					{
						// Errors from closing the connection are swallowed, so they cannot replace
						// the result or the exception from the try block.
						httpConn.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
			    params.setTokenUrl("https://accounts.google.com/o/oauth2/token");
			    // The mode is uppercased, so "app" and "App" both pick the app flow; an empty mode
			    // means web.
			    String authMode = StringUtils.defaultIfEmpty(context.getInput("authmode"),"Web").toUpperCase();
		
			    try {
			        if (authMode.equals("APP")) {
			            OAuthAppSettings.apply(params,context);
			            String callbackUrl = context.getInput("callback_url");
			            if (StringUtils.isNullOrEmpty(callbackUrl)) {
			                callbackUrl = "http://127.0.0.1/";
			            }
			            params.setRedirectUrl(callbackUrl);
			            OAuthClient.fetchTokens(params,context,true,1);
			        }
			        else {
			            params.setAuthCode(context.getInput("code"));
			            params.setRefreshToken(context.getInput("refreshToken"));
			            params.setRedirectUrl(context.getInput("redirect_uri"));
			            OAuthClient.fetchTokens(params,context,true,0);
			        }
			    } catch (RSBException ex) {
			    	// If the failed request left both a body and a content type,
			    	// checkErrorResponse may throw its own exception; otherwise the original one
			    	// is rethrown.
			    	String err = params.getLastResponse();
			    	String contentType = params.getLastResponseContentType();
			        if(!StringUtils.isNullOrEmpty(err) && !StringUtils.isNullOrEmpty(contentType))
			        	checkErrorResponse(context, err, contentType);      	
			    	throw ex;
			    }
			}
		}
				
		String token = params.getAccessToken();
		String refreshToken = params.getRefreshToken();
		Hashtable ht = params.getResponseParams();
		// Keys are lowercased before being compared, so "Expires_In" also matches.
		if(ht!=null && ht.size()>0) {
			Enumeration en= ht.keys();
			while(en.hasMoreElements())
			{
				String key = ((String) en.nextElement()).toLowerCase();
				if (key.equals("refresh_token"))
				{
					context.setOutput("refresh_token", (String) ht.get(key));
				}
				if (key.equals("expires_in"))
				{
					context.setOutput("expires_in",(String) ht.get(key));
				}
			}
		}
		context.setOutput("authtoken", token);
		// Because it is set after the response table is read, a non-empty refresh token from
		// params replaces any value written from that table.
		if (!StringUtils.isNullOrEmpty(refreshToken))
		context.setOutput("refresh_token",refreshToken);
		context.pushItem("Google authentication",null);
	}
		
	/**
	 * Only JSON bodies are parsed into items; other content types return without throwing.
	 */
	private static void checkErrorResponse(RSBContext context, String strResult, String contentType) throws RSBException
	{
		boolean isJson = false;
		
		if (contentType.contains("application/json"))
		{
			isJson = true;
		}
		else if (contentType.contains("application/xml"))
		{
			isJson = false;
		}
		else
		{
			return;
		}
		
		ArrayList elems = null;
		if(isJson)
		{
			ResultFormatter formatter = new ResultFormatter(context);
			formatter.parseResponse(strResult, "/json");
			elems = formatter.getItems();
		}

		if (elems != null && elems.size() > 0)
		{
			RSBItem parsed = (RSBItem) elems.get(0);
			
			String errorMessage = "";
							
			if(parsed.getAttr("error") != null)
			{
				errorMessage = errorMessage + parsed.getAttr("error");
				
				if(parsed.getAttr("error_description") != null)
				{
					// For example, error "invalid_grant" with description "Bad Request" gives the
					// message "invalid_grant => Bad Request".
					errorMessage = errorMessage + " => " + parsed.getAttr("error_description");
				}
			}
			
			// if there is some error text, throw an exception
			if(!"".equals(errorMessage))
			{			
				throw new RSBException("", errorMessage);
			}
		}

	}

}
