/*
 * Refreshes a SharePoint OAuth token. It resolves the host name and realm from the siteURL input,
 * builds the token URL from the realm and adds client_id and resource values qualified with
 * "@realm". It then sets the refresh token from the input, authorizes, and writes the result to
 * the context. On failure it parses the last token response as JSON, with this object registered
 * as the formatter's operation. This lets resolveFileName turn a server message into an error that
 * exec recognises through the shared serverError field.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class SharePointRefreshOperation implements DownloadCallback, RSBOperation {
	/**
	 * Set by resolveFileName just before it throws, so exec can tell that error apart from other
	 * parsing failures by identity.
	 */
	private RSBException serverError;

	@Override
	public void exec(RSBContext _ctx) throws RSBException {
		ConnectionParams params = SharePointOAuth.createParams(_ctx);

		try {
			params.setGrantType("refresh");

			String hostname = SharePointOAuth.getHostName(_ctx.getInput("siteURL"));
			String realm = SharePointOAuth.getRealm(_ctx, _ctx.getInput("siteURL"));
			// Both values come from siteURL; either one missing stops the refresh before any token
			// request.
			if (StringUtils.isNullOrEmpty(hostname)) {
				throw new RSBException("SharePoint Exception", "Retrieving SharePoint host name failed.");
			}

			if (StringUtils.isNullOrEmpty(realm)) {
				throw new RSBException("SharePoint Exception", "Retrieving SharePoint realm failed.");
			}

			params.setTokenUrl(StringUtils.formatPattern(SharePointOAuth.TOKEN_URL, new String[]{realm}));

			Hashtable customParams = new Hashtable();

			// A client_id of "abc" with realm "r1" is sent as "abc@r1".
			customParams.put("client_id", _ctx.getInput("client_id") + "@" + realm);
			customParams.put("resource", SharePointOAuth.RESOURCE + "/" + hostname + "@" + realm);

			params.getExtraParams().putAll(customParams);

			params.setRefreshToken(_ctx.getInput("oauthrefreshtoken"));
			OAuthAuthorizer.authorize(params, _ctx, true, 0);

			SharePointOAuth.writeOutput(_ctx, params);
		} catch (RSBException rex) {
			// On failure the token response is parsed, and resolveFileName raises a 500 with its
			// message. If parsing fails or the answer has no message, the original exception is
			// rethrown.
			try {
				// The failed token response is read from params, so params must be created outside
				// the try block.
				String message = params.getLastResponse();

				ResultFormatter formatter = new ResultFormatter(_ctx);
				formatter.setOperation(this);
				formatter.parseResponse(message, "/json");
			} catch (Exception ex) {
				// The comparison is by reference, so only the exception stored by resolveFileName
				// is rethrown in place of the original.
				if (ex == serverError) {
					throw serverError;
				}
				throw rex;
			}
			throw rex;
		}
	}

	@Override
	public void resolveFileName(RSBContext _ctx) throws RSBException {
		String message = _ctx.getOutputItem().getAttr("message");
		if (!StringUtils.isNullOrEmpty(message)) {
			serverError = LocalizedMessages.newException("500", message, new Object[0]);
			// The exception is stored in the field before being thrown, so the catch in exec can
			// match it.
			throw serverError;
		}
	}

	@Override
	public void setItems(ArrayList<RSBItem> _items) {
	}

	@Override
	public String info() {
		// Returns an empty string, as no info is given.
		return "";
	}

}
