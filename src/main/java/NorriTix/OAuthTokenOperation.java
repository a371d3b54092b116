/*
 * Obtains OAuth tokens. exec builds connection parameters from the context, adds any scope, lets
 * prepareAuth adjust them and fetches the tokens. Provider errors and timeouts become HTTP 500
 * errors, and on success writeTokens writes the tokens as one output item.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Handles token operation.
 */
public class OAuthTokenOperation implements RSBOperation {

	/**
	 * Parameters of the latest exec call, replaced at its start.
	 */
	protected ConnectionParams authContext;
	@Override
	public void exec(RSBContext ctx) throws RSBException {
		this.authContext = ConnectionParams.fromContext(ctx);

		String scope = ctx.getInput("scope");
		if (!StringUtils.isNullOrEmpty(scope)) {
			authContext.getExtraParams().put("scope", ctx.getInput("scope"));
		}
		this.prepareAuth(ctx, authContext);

		String authMode = ctx.getInput("AuthMode");
		
		try {
			// Mode 1 is used unless AuthMode matches "WEB", which uses mode 0.
			if (StringUtils.isNullOrEmpty(authMode) || !StringUtils.matches(authMode, "WEB")) {
				OAuthClient.fetchTokens(authContext, ctx, true,
						1);
			}
			else {
				OAuthClient.fetchTokens(authContext, ctx, true,
						0);
			}
			
		} catch (RSBException e) {
			String errorParam = "error_description";
			errorParam = StringUtils.defaultIfEmpty(ctx.getInput("errorDescriptionParameterName"), errorParam);
			String error = (String) authContext.getResponseParams().get("error");
			// A provider error reported without error detail is rethrown as HTTP 500 "error :
			// description". The parameter holding the description defaults to "error_description".
			if (!StringUtils.isNullOrEmpty(error) &&
					StringUtils.isNullOrEmpty(authContext.getErrorDetail())) {
				String errorMsg = StringUtils.decodeValue(error);
				String errorDescription = (String) authContext.getResponseParams().get(errorParam);

				if (!StringUtils.isNullOrEmpty(errorDescription)) {
					errorMsg = errorMsg  + " : " 
				+ StringUtils.decodeValue(errorDescription);
				}
				throw ErrorUtils.createHttpError("500", errorMsg);
			}
			// Only this exact message is mapped to the timeout error; any other failure is
			// rethrown unchanged.
			if (e.getMessage().equals("Timeout. Please try again.")) {
				throw ErrorUtils.createHttpError(
						"500",
						"Request timed out. Either there is a server issue, or you've entered wrong credentials or wrong callback url.");
			}
			throw e;
		}
		this.writeTokens(ctx, authContext);

	}

	/**
	 * Empty hook that runs after the scope is added and before tokens are fetched; subclasses can
	 * override it to change the parameters.
	 */
	public void prepareAuth(RSBContext ctx, ConnectionParams authContext)
			throws RSBException {

	}
	
	/**
	 * The token secret is written only when the response holds one, and ExpiresIn is written as
	 * text.
	 */
	public void writeTokens(RSBContext ctx, ConnectionParams authContext)
			throws RSBException {
		ctx.setOutput("OAuthAccessToken", authContext.getAccessToken());
		ctx.setOutput("OAuthRefreshToken", authContext.getRefreshToken());
		if (authContext.getResponseParams().containsKey("oauth_token_secret")) {
			ctx.setOutput("OAuthAccessTokenSecret", String.valueOf(authContext.getResponseParams().get("oauth_token_secret")));
		}
		ctx.setOutput("ExpiresIn", authContext.getExpiresIn() + "");
		ctx.pushItem();

	}
	@Override
	public String info() {
		return "";
	}



}
