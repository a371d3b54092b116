package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class PermanentDeleteOperation implements RSBOperation {

	private ConnectionHandle connection;
	private static final String DELETE_URL = "https://api.dropboxapi.com/2/files/permanently_delete";
	private boolean forceDelete;

	/**
	 * Deletes the single path from the "path" input or, when ObjectPathAggregate is set, each
	 * value in the "path" column of that aggregate's rows. ForceDelete defaults to false when
	 * absent.
	 */
	@Override
	public void exec(RSBContext ctx) throws RSBException {
		ResultReader rs;
		String strSingleMultiplePathsIndicator = null;
		strSingleMultiplePathsIndicator = ctx.getInput("ObjectPathAggregate");

		connection = (ConnectionHandle) ctx.getObject("connection");
		forceDelete = StringUtils.toBoolean(ctx.getInput("ForceDelete"), false);

		if (StringUtils.isEmpty(strSingleMultiplePathsIndicator)) {
			// delete a single resource
			deleteResource(ctx.getInput("path"), forceDelete, ctx);
		} else {
			// delete multiple resources, one per path returned by the aggregate query
			try {
				rs = connection.getStore().query(new ColumnRef2(strSingleMultiplePathsIndicator));
			} catch (Exception ex) {
				// Store failures are rethrown wrapped, so callers see one exception type.
				throw new ConnectorException(ex);
			}
			if (rs.size() > 0) {
				int i = rs.getColumnIndex("path");
				while (rs.hasMore()) {
					deleteResource(rs.getString(i), forceDelete, ctx);
				}
			}

		}
	}

	/**
	 * Without force, the path is deleted only if DeletedResources returns a row whose path matches
	 * it; otherwise a 500 error is thrown before any request.
	 */
	private void deleteResource(String path, boolean force, RSBContext ctx) throws RSBException {

		if (!force) {
			boolean bFound = false;
			// try a finding a deleted item with the same path
			// single quotes are doubled so the path stays a string literal
			String strQuery = "SELECT Path FROM DeletedResources WHERE Path='" + String.valueOf(path).replace("'", "''") + "'";
			RSBItem trachedItems[] = RSBHelper.queryItems(strQuery, connection);
			for (RSBItem i : trachedItems) {
				if ((StringUtils.areEqual(i.getAttr("path"), path, true))) {
					bFound = true;
					postDelete(path, ctx);
				}
			}

			if (!bFound) {
				throw ExceptionFactory.create("500", "Path that was requested for permanent deletion was not found.", new Object[0]);
			}
		} else {
			postDelete(path, ctx);
		}

	}

	private void postDelete(String path, RSBContext ctx) throws RSBException {
		HttpCall h = new HttpCall(ctx);
		// backslashes and quotes are escaped so the path stays a JSON string
		h.prepare("{\"path\":\"" + String.valueOf(path).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}", DELETE_URL);
		h.request.attach(this);
		h.execute("post");
		// An output item is pushed only for status 200; other statuses add nothing to the result.
		if (h.response.getStatusCode() == 200) {
			ctx.setOutput("success", "true");
			ctx.pushItem();
		}
	}

	@Override
	public String info() {
		return null;
	}

}
