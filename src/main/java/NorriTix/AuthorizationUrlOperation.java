/*
 * Builds an OAuth authorization URL from the connection parameters in the context, adding scope
 * and response type from optional inputs, and outputs it as the url attribute of one pushed item.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Returns authorization url
 */
public class AuthorizationUrlOperation implements RSBOperation {

	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		ConnectionParams params = ConnectionParams.fromContext(context);
		if (!StringUtils.isNullOrEmpty(context.getInput("scope"))) {
			params.getExtraParams().put("scope", context.getInput("scope"));
		}
		if (!StringUtils.isNullOrEmpty(context.getInput("grant_type"))) {
			// The grant_type input is sent under the response_type key.
			params.getExtraParams().put("response_type", context.getInput("grant_type"));
		}
		
		context.setOutput("url", OAuthClient.buildUrl(params, context, true));
		
		context.pushItem();
	}
	

}
