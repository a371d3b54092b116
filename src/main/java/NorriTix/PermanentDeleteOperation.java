/*
 * Permanently deletes one or more paths by POSTing a JSON body to the Dropbox permanently_delete
 * endpoint. exec reads the connection object and the ForceDelete flag. With no ObjectPathAggregate
 * input it deletes the single "path" input; otherwise it queries the table that input names and
 * deletes the path in each row. Unless forced, deleteResource first confirms the path exists in
 * DeletedResources. postDelete then sends the request and pushes a success item on HTTP 200.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class PermanentDeleteOperation implements RSBOperation {

	private ConnectionProperties connection;
	private static final String DELETE_URL = "https://api.dropboxapi.com/2/files/permanently_delete";
	private boolean forceDelete;

	@Override
	public void exec(RSBContext ctx) throws RSBException {
		ResultReader rs;
		String strSingleMultiplePathsIndicator = null;
		strSingleMultiplePathsIndicator = ctx.getInput("ObjectPathAggregate");

		connection = (ConnectionProperties) ctx.getObject("connection");
		// ForceDelete falls back to false, so by default every path must first be found in
		// DeletedResources.
		forceDelete = StringUtils.toBoolean(ctx.getInput("ForceDelete"), false);

		if (StringUtils.isNullOrEmpty(strSingleMultiplePathsIndicator)) {
			// delete a single resource
			deleteResource(ctx.getInput("path"), forceDelete, ctx);
		} else {
			// delete multiple resources, one per path returned by the aggregate query
			try {
				rs = connection.getTableStore().query(new TableRef(strSingleMultiplePathsIndicator));
			} catch (Exception ex) {
				// Any query failure is wrapped as a ConnectorException, so exec only surfaces
				// connector errors for the aggregate lookup.
				throw new ConnectorException(ex);
			}
			if (rs.size() > 0) {
				// The "path" column index is looked up once and reused for every row.
				int i = rs.getColumnIndex("path");
				while (rs.hasMore()) {
					deleteResource(rs.getString(i), forceDelete, ctx);
				}
			}

		}
	}

	private void deleteResource(String path, boolean force, RSBContext ctx) throws RSBException {

		if (!force) {
			boolean bFound = false;
			// try a finding a deleted item with the same path
			// single quotes are doubled so the path stays a string literal
			String strQuery = "SELECT Path FROM DeletedResources WHERE Path='" + String.valueOf(path).replace("'", "''") + "'";
			RSBItem trachedItems[] = RSBHelper.queryItems(strQuery, connection);
			for (RSBItem i : trachedItems) {
				// The match ignores case, so a stored path differing only in letter case still
				// counts as found. The first match posts the delete and stops the scan.
				if ((StringUtils.equalsIgnoreCase(i.getAttr("path"), path))) {
					bFound = true;
					postDelete(path, ctx);
					break;
				}
			}

			if (!bFound) {
				// Reaching here means no row matched, and the whole operation fails with code 500.
				// For an aggregate, any paths not yet processed are skipped.
				throw ExceptionFactory.create("500", "Path that was requested for permanent deletion was not found.", new Object[0]);
			}
		} else {
			postDelete(path, ctx);
		}

	}

	private void postDelete(String path, RSBContext ctx) throws RSBException {
		ConnectionItem call = new ConnectionItem(ctx.getInputItem());
		call.setUrl(DELETE_URL);
		call.setContentType("application/json");
		HttpSession h = new HttpSession(call);
		// backslashes and quotes are escaped so the path stays a JSON string
		h.setBody("{\"path\":\"" + String.valueOf(path).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		h.execute("POST");
		// Any status other than 200 produces no output item and no exception.
		if (h.getStatus() == 200) {
			ctx.setOutput("success", "true");
			ctx.pushItem();
		}
	}

	@Override
	public String info() {
		return null;
	}

}
