package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * SharePointStorage's Graph sign-in classes, moved out of it as they stand: the Azure AD sign-in
 * of an sprest:// URI for Graph (GraphConfig), which ConnectionAttributes runs for
 * GetOAuthAuthorizationURL (GraphRequestTask) and GetOAuthAccessToken (GraphRequestOperation).
 */
public class SharePointGraphSignIn {
	/**
	 * Auth settings for the Graph resource. Every item it builds has UseCDataCallback set to
	 * "true".
	 */
	private class GraphConfig extends BaseAuthProvider {
		private final RSBItem item;
		private static final String RESOURCE_URL = "https://graph.microsoft.com/";
		private static final String PRIMARY_VALUE = "w4ser4Iv0so8ij2rLG8UnhkIgTMLpwK0g3la2xtykUlMVhzsCuYzjuUIlkkOi3eh";
		private static final String SECONDARY_VALUE = "6XlSg7Vb5EOUp09GxgMLF/LArIpXHF+M4sRCU07HqK6qMRfVsG9X5tunq0uPofjU";

		public GraphConfig(RSBItem item) {
			this.item = item;
		}

		@Override
		public RSBItem buildItem(RSBContext context) throws RSBException {
			RSBItem returned = buildItem(context, item);
			returned.setAttr("UseCDataCallback", "true");
			return returned;
		}

		@Override
		public String getResourceUrl() {
			return RESOURCE_URL;
		}

		@Override
		public String getClientId() {
			return PRIMARY_VALUE;
		}

		@Override
		public String getClientSecret() {
			return SECONDARY_VALUE;
		}
	}

	/**
	 * Inputs are copied into a fresh item before being handed to the auth provider.
	 */
	public class GraphRequestOperation extends AzureAuthOperation {
		@Override
		public void exec(RSBContext context) throws RSBException {
			RSBItem inputs = context.createItem();
			StringUtils.copyAttributes(context.getInputItem(), inputs, false);
			execute(context, new GraphConfig(inputs));
		}
	}

	public class GraphRequestTask extends AzureAuthOperation {
		@Override
		public void exec(RSBContext context) throws RSBException {
			RSBItem inputs = context.createItem();
			StringUtils.copyAttributes(context.getInputItem(), inputs, false);
			execute(context, new GraphConfig(inputs));
		}
	}
}
