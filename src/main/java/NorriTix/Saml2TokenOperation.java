package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class Saml2TokenOperation extends BaseAuthProvider {

	private RSBContext context;

	@Override
	public RSBItem buildItem(RSBContext p) throws RSBException {
		context = p;
		RSBItem item = super.buildItem(p);
		item.setAttr("param:requested_token_type", "urn:ietf:params:oauth:token-type:saml2");
		return item;
	}

	@Override
	public String getResourceUrl() {
		try {
			return context.getInput("Resource");
		} catch (RSBException e) {
			return null;
		}
	}
}
