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
		ConnectionParams params = AuthRequestFactory.create(context);
		// Optional inputs: scope is copied as is, and grant_type is sent as response_type. Empty
		// inputs leave the factory's parameters untouched.
		if (!StringUtils.isNullOrEmpty(context.getInput("scope"))) {
			params.getParameters().put("scope", context.getInput("scope"));
		}
		if (!StringUtils.isNullOrEmpty(context.getInput("grant_type"))) {
			params.getParameters().put("response_type", context.getInput("grant_type"));
		}
		
		context.setOutput("url", OAuthAuthorizer.buildUrl(params, context, true));
		
		context.pushItem();
	}
	

}
