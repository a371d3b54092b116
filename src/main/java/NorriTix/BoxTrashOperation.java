/*
 * Empties the Box trash. It queries the TrashedItems table for each trashed item's id and type,
 * optionally acting as another user, then sends a DELETE to the matching Box trash endpoint for
 * each item. It stops at the first failed delete and raises a 500 error; otherwise it pushes one
 * output item with success set to true.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class BoxTrashOperation implements RSBOperation {
	/**
	 * The {0} placeholder receives the item id through formatPattern.
	 */
	private static final String FILE_TRASH_URL = "https://api.box.com/2.0/files/{0}/trash";
	private static final String FOLDER_TRASH_URL = "https://api.box.com/2.0/folders/{0}/trash";
	private static final String WEB_LINK_TRASH_URL = "https://api.box.com/2.0/web_links/{0}/trash";

	@Override
	public void exec(RSBContext context) throws RSBException {
		String trashQuery = "SELECT Id, type FROM TrashedItems";
		
		String asUserId = context.getInput("AsUserId");
		if (!StringUtils.isNullOrEmpty(asUserId)) {
			// Single quotes are doubled so the id stays inside the SQL string literal; a'b becomes
			// 'a''b'.
			trashQuery += " WHERE AsUserId ='" + asUserId.replace("'", "''") + "'";
		}
		ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
		
	    RSBItem[] trashItems = RSBHelper.queryItems(trashQuery, connection);
	    boolean success = true;
	    for (RSBItem trashItem : trashItems) {
	    	// Each result replaces success, so the loop ends at the first failure, and items
	    	// already deleted stay deleted.
	    	success = deleteItem(context, trashItem.getAttr("id"), trashItem.getAttr("type"));
	    	if (!success) {
	    		break;
	    	}
	    }

		if (!success) {
			throw ExceptionFactory.create("500", "Trash could not be deleted successfully", new Object[0]);
		}
		
		context.setOutput("success", "true");
		context.pushItem();
	}
	
	@Override
	public String info() {
		return "";
	}

	private static boolean deleteItem(RSBContext context, String id, String type) throws RSBException {
		String url = "";
		if (StringUtils.equalsIgnoreCase(type, "file")) {
			url = FILE_TRASH_URL;
		} else if (StringUtils.equalsIgnoreCase(type, "folder")) {
			url = FOLDER_TRASH_URL;
		} else {
			// Any type other than file or folder, including null, is treated as a web link.
			url = WEB_LINK_TRASH_URL;
		}

		ConnectionItem connection = new ConnectionItem(context.getInputItem());
		// The bearer token comes from the accesstoken input. The As-User header matches the
		// query's user filter, so deletes run as the same user.
		connection.setAuthorization("Bearer " + context.getInput("accesstoken"));
		String asUserId = context.getInput("AsUserId");
		if (!StringUtils.isNullOrEmpty(asUserId))
			connection.setHeader("As-User", asUserId);

		String deleteUrl = StringUtils.formatPattern(url, id);
		connection.setUrl(deleteUrl);
		HttpSession session = new HttpSession(connection);
		try {
			// Any exception counts as a failed delete, and the session is closed in every case.
			session.execute("DELETE");
		} catch (Exception e) {
			return false;
		} finally {
			session.close();
		}
		return true;
	}
}
