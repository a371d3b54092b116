/*
 * Fetches the member of a SharePoint role assignment. The URL comes either from a deferred member
 * URL given as input, or is built from the list name, principal id and an optional item id. The
 * session's callback sends each response entry to writeResult, which copies the id, login name,
 * title, description and entry type into outputs and pushes one item. An error captured by the
 * callback is thrown after the request.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class RoleAssignmentMemberOperation implements FeedEntryHandler, RSBOperation {
	private RSBContext context;

	@Override
	public void exec(RSBContext context) throws RSBException {
		// Kept because writeResult, called back during the request, writes its outputs here.
		this.context = context;

		SharePointCallback callback = new SharePointCallback(this, true);
		SharePointSession session = new SharePointSession(context, callback);
		session.loadInputs();

		String url = context.getInput("memberdeferred");
		
		if (StringUtils.isNullOrEmpty(url)) {
			final String listName = context.getInput("listname");
			final String itemId = context.getInput("itemid");
			final String principalId = context.getInput("principalId");
			
			if (StringUtils.isNullOrEmpty(listName)) {
				throw LocalizedMessages.newException("SharePointException", "An list name must be specified.", new Object[0]);
			}
			
			if (StringUtils.isNullOrEmpty(principalId)) {
				throw LocalizedMessages.newException("SharePointException", "An RoleAssignment principal id must be specified.", new Object[0]);
			}
			
			// Without an item id, the URL targets the list's own role assignment; with one, it
			// targets that item's assignment. Each value is encoded before it is substituted.
			if (StringUtils.isNullOrEmpty(itemId)) {
				url = StringUtils.formatPattern(session.getApiBase() + "/lists/getbytitle('{0}')/roleassignments/getbyprincipalid({1})/member", session.encodeParams(new String[] { listName, principalId }));
			} else {
				url = StringUtils.formatPattern(session.getApiBase() + "/lists/getbytitle('{0}')/items('{1}')/roleassignments/getbyprincipalid({2})/member", session.encodeParams(new String[] { listName, itemId, principalId }));
			}
		}

		session.request(context, url, "GET", null);

		if (callback.getError() != null){
			throw callback.getError();
		}
	}

	@Override
	public String info() {
		return "";
	}

	@Override
	public void writeResult(FeedEntry row) throws RSBException {
		// Names and values are parallel lists; keys match ignoring case, and other keys are
		// skipped.
		for (int i = 0; i < row.names.size(); i++) {
			String key = row.names.get(i);
			Object val = row.values.get(i);

			if (StringUtils.equalsIgnoreCase("id", key)) {
				context.setOutput("id", (String)val);
			} else if (StringUtils.equalsIgnoreCase("loginname", key)) {
				context.setOutput("loginname", (String)val);
			} else if (StringUtils.equalsIgnoreCase("title", key)) {
				context.setOutput("title", (String)val);
			} else if (StringUtils.equalsIgnoreCase("description", key)) {
				context.setOutput("description", (String)val);
			}
		}

		context.setOutput("type", row.typeName);

		context.pushItem();
	}
}
